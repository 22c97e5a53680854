/*
 * Shows one NameValuePair as a title and description row, and opens WifiIntroduceActicity when the
 * row is tapped.
 */
package com.pelsavio.speedy.widget.viewholders;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelsavio.speedy.R;
import com.pelsavio.speedy.model.NameValuePair;
import com.pelsavio.speedy.ui.act.WifiIntroduceActicity;

public class SecurityIssueViewholder extends BaseViewHolder<NameValuePair> {

    @BindView(R.id.tv_security_issue_context) TextView mDescription;

    @BindView(R.id.tv_security_issue_title) TextView mTitle;

    @BindView(R.id.ll_issue) LinearLayout linearLayout;
    Context context;

    public SecurityIssueViewholder(ViewGroup viewGroup) {
        // Inflates item_security_issue unattached, since the RecyclerView adds rows itself; the
        // cast needs the layout's root to be a ViewGroup.
        super((ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_security_issue, viewGroup, false));
        // This must follow super so that itemView exists for the annotated views to be looked up
        // in.
        ButterKnife.bind(this, itemView);
        context = viewGroup.getContext();
    }

    @Override
    public void onBind(NameValuePair input) {

        mDescription.setText(input.getValue());
        mTitle.setText(input.getName());

        // The listener is set again on every bind, replacing the one from the row's earlier item.
        linearLayout.setOnClickListener(view -> context.startActivity(new Intent(context, WifiIntroduceActicity.class)));

    }
}
