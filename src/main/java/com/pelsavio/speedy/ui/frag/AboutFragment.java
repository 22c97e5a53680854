/*
 * Builds the About screen: it inflates the layout, binds the version label and four link TextViews
 * through ButterKnife, then wires the rate, share and feedback rows by hand in setupViews. The
 * four link views get a LinkMovementMethod and also a click handler, onClickLink. That handler
 * builds a URL from string resources and passes it to BrowserUtils, except for the third-party
 * notice, which opens in WebViewActivity instead.
 */
package com.pelsavio.speedy.ui.frag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationMode;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.util.AppRater;
import com.pelsavio.speedy.util.BrowserUtils;
import com.pelsavio.speedy.util.VersionUtils;
import com.pelsavio.speedy.ui.act.FeedbackActivity;
import com.pelsavio.speedy.ui.act.WebViewActivity;

import java.util.Locale;

public class AboutFragment extends Fragment {
    @BindView(R.id.tv_product_version)
    TextView version;
    @BindView(R.id.tv_open_eula)
    TextView eula;
    @BindView(R.id.tv_open_privacy)
    TextView privacy;
    @BindView(R.id.tv_open_ssl)
    TextView ssl;
    @BindView(R.id.tv_open_data_notice)
    TextView notice;
    /**
     * These row views are looked up directly rather than bound, and each gets its click listener
     * on every onCreateView.
     */
    LinearLayout rateLayout;
    LinearLayout shareLayout;
    LinearLayout feedbackLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_about, container, false);
        // Binding must come before setupViews, which reads version, eula, privacy, ssl and notice
        // and would otherwise hit null fields.
        ButterKnife.bind(this, view);
        setupViews(view);
        return view;
    }


    public void setupViews(View view) {
        rateLayout = view.findViewById(R.id.lin_rate);
        rateLayout.setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
        });
        shareLayout = view.findViewById(R.id.lin_share);
        shareLayout.setOnClickListener(v -> {
            AppRater.share(getActivity());
        });
        feedbackLayout = view.findViewById(R.id.lin_feedback);
        feedbackLayout.setOnClickListener(v -> {
            getContext().startActivity(new Intent(getContext(), FeedbackActivity.class));
        });
        // Replaces the listener above: feedback is sent through Instabug
        feedbackLayout.setOnClickListener(v -> {
            Instabug
                    .setAttachmentTypesEnabled(false, false, true, true, false);
            Instabug.invoke (InstabugInvocationMode.NEW_FEEDBACK);

        });
        // The product_version string is used as a format pattern, so it must hold one placeholder
        // for the version name.
        version.setText(String.format(getResources().getString(R.string.product_version), VersionUtils.getVersionName(getContext())));
        // LinkMovementMethod lets any link spans inside these texts respond to taps, in addition
        // to the click handler bound to the whole view.
        eula.setMovementMethod(LinkMovementMethod.getInstance());
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
        ssl.setMovementMethod(LinkMovementMethod.getInstance());
        notice.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick({R.id.tv_open_eula, R.id.tv_open_privacy, R.id.tv_open_ssl, R.id.tv_open_data_notice})
    public void onClickLink(View view) {
        // Stays null for the SSL case, which starts its own activity, so only the other three
        // cases reach BrowserUtils below.
        Uri uri = null;
        switch (view.getId()) {
            case R.id.tv_open_eula:
                Locale locale = getResources().getConfiguration().locale;
                String lang = locale.toString();
                // Drop a script suffix such as "_#Latn" from the locale string
                if (locale.toString().contains("_#")) {
                    lang = lang.substring(0, locale.toString().indexOf("_#"));
                }

                // Example: a locale string of sr_RS_#Latn becomes sr_RS after the cut above and
                // sr-RS here; license_url is then filled with sr-rs and sr-RS, in that order.
                lang = lang.replace("_", "-");

                // Uri.decode turns percent escapes in the formatted string back into plain
                // characters before parsing.
                uri = Uri.parse(Uri.decode(String.format(getString(R.string.license_url), lang.toLowerCase(), lang)));
                break;
            case R.id.tv_open_privacy:
                uri = Uri.parse(Uri.decode(getString(R.string.policy_url)));
                break;

            case R.id.tv_open_data_notice:
                uri = Uri.parse(Uri.decode(getString(R.string.data_collection_disclosure)));
                break;

            case R.id.tv_open_ssl:
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", "file:///android_asset/3plinfo.html");
                startActivity(intent);

                break;
        }
        if (uri != null) {
            BrowserUtils.openUrl(getContext(), uri.toString());
        }
    }
}
