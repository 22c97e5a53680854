/*
 * Lets the user pick or type a pair of DNS server addresses, then starts or stops a VPN-based DNS
 * service with them through DnsManager. A start click checks both fields, pings to get an average
 * latency as a baseline, asks for VPN consent, starts the service, and after a short delay pings
 * again to show the percentage gain. The fields firstRoundTotal, secondRoundTotal and sampleCount
 * are shared by the ping callbacks of both rounds and are reset on every start or stop click.
 * updateStartButton is where the button, the inputs and the chooser icon switch between the
 * started and stopped states.
 */
package com.pelsavio.speedy.ui.frag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kennyc.view.MultiStateView;
import com.pelsavio.dns.DnsManager;
import com.pelsavio.dns.model.DnsModel;
import com.pelsavio.speed.error.SpeedException;
import com.pelsavio.speed.getter.SpeedCallbacks;
import com.pelsavio.speed.getter.SpeedGetterImpl;
import com.pelsavio.speedy.R;
import com.pelsavio.speedy.SpeedyApplication;
import com.pelsavio.speedy.util.DimensionUtil;
import com.pelsavio.speedy.util.NetworkUtils;
import com.pelsavio.speedy.util.PrefsUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class DnsFragment extends BaseFragment {
  /**
   * Android's built-in IPv4 pattern; each field must match it in full before a start.
   */
  private final static Pattern ipPattern = Patterns.IP_ADDRESS;
  DnsManager dnsManager = DnsManager.getInstance();
  Context context;
  EditText firstDnsEdit;
  EditText secondDnsEdit;
  Button startButton;
  Button chooseButton;
  LinearLayout rootLayout;
  List<DnsModel> dnsList;
  Drawable vpnIcon;
  LinearLayout progressLayout;
  MultiStateView stateView;
  Button allowButton;
  TextView dnsStatusView;
  SpeedCallbacks.SpeedGetter speedTester;
  /**
   * Running sum of ping times in ms for the baseline round, later replaced by its average; a
   * failed ping adds 1000.
   */
  int firstRoundTotal = 0;
  int secondRoundTotal = 0;
  /**
   * Incremented only by the baseline round's per-ping callback.
   */
  int sampleCount = 0;

  @android.support.annotation.Nullable
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frg_dns_change, container, false);
    bindViews(view);
    context = getContext();
    // Loaded once per view; its order gives the indices used by selectDns and the names returned
    // by getDnsNames.
    dnsList = dnsManager.loadServers(context);
    vpnIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_vpn_key_black_24dp);
    // Places the key icon 32dp in from the chooser's left edge; setCompoundDrawables draws with
    // the drawable's own bounds, so they must be set here.
    vpnIcon.setBounds(DimensionUtil.dpToPx(32, context), 0, vpnIcon.getIntrinsicHeight() + DimensionUtil.dpToPx(32, context), vpnIcon.getIntrinsicWidth());
    // When the service is already running, the inputs are locked and the saved server name is
    // reselected, falling back to the first name; otherwise the first server fills the fields.
    if (dnsManager.isServiceRunning(context)) {
      updateStartButton(R.string.stop_dns, R.drawable.select_red,
          (String) PrefsUtils.get(PrefsUtils.PrefKey.DNS_NAME.getValue(), getDnsNames()[0]));
    } else {
      selectDns(0);
    }

    speedTester = new SpeedGetterImpl();

    return view;
  }

  @Override protected int layout() {
    return 0;
  }

  public void bindViews(View view) {
    rootLayout = view.findViewById(R.id.linearLayout);
    chooseButton = view.findViewById(R.id.chooseButton);
    firstDnsEdit = view.findViewById(R.id.firstDnsEdit);
    secondDnsEdit = view.findViewById(R.id.secondDnsEdit);
    startButton = view.findViewById(R.id.startButton);
    stateView = view.findViewById(R.id.msv_dns_fragment);
    allowButton = view.findViewById(R.id.btn_allow);
    progressLayout = view.findViewById(R.id.ll_prograss);
    dnsStatusView = view.findViewById(R.id.tv_dns);

    chooseButton.setOnClickListener(view1 -> showDnsChooser());
    startButton.setOnClickListener(view1 -> toggleDnsChange());
    // Until the user has allowed DNS changes once, the allow button stores the flag and switches
    // the state view to its content; after that the content shows at once.
    if (!(boolean) PrefsUtils.PrefKey.ALLOW_CHANGE_DNS.get()) {
      allowButton.setOnClickListener(view1 -> {
        PrefsUtils.PrefKey.ALLOW_CHANGE_DNS.set(true);
        stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
      });
    } else {
      stateView.setViewState(MultiStateView.VIEW_STATE_CONTENT);
    }
    // Both fields share one watcher, which reads both fields on each edit.
    firstDnsEdit.addTextChangedListener(dnsTextWatcher);
    secondDnsEdit.addTextChangedListener(dnsTextWatcher);
  }

  private void showDnsChooser() {
    CharSequence[] dnsNames = getDnsNames();
    // The dialog's item index matches dnsList order, so tapping a name fills both fields through
    // selectDns.
    AlertDialog dialog = new AlertDialog.Builder(context).setItems(dnsNames, (dialogInterface, i) -> selectDns(i))
        .setTitle(R.string.choose_dns)
        .setNegativeButton(context.getResources().getString(R.string.cancel), (di,i) -> {
          di.dismiss();
        }).create();
    ListView listView = dialog.getListView();
    listView.setDividerHeight(1);
    listView.setPadding(16, 16, 16, 16);
    dialog.show();
  }

  private void selectDns(int i) {
    // Setting the texts also fires dnsTextWatcher, which relabels the chooser again.
    DnsModel dns = dnsList.get(i);
    firstDnsEdit.setText(dns.getFirstDNS());
    secondDnsEdit.setText(dns.getSecondDNS());
    chooseButton.setText(dns.getName());
  }

  private CharSequence[] getDnsNames() {
    List<CharSequence> names = new ArrayList<>();
    for (DnsModel dnsModel : dnsList) {
      names.add(dnsModel.getName());
    }
    return names.toArray(new CharSequence[names.size()]);
  }

  private void toggleDnsChange() {
    // Cleared on every click so a new measurement never includes old samples.
    firstRoundTotal = 0;
    secondRoundTotal = 0;
    sampleCount = 0;
    if (dnsManager.isServiceRunning(context)) {
      dnsStatusView.setText("");
      // Running branch: notifies the manager through postDnsEvent and returns the button and
      // inputs to the start state.
      dnsManager.postDnsEvent();
      updateStartButton(R.string.start_dns, R.drawable.select_button, null);
    } else {
      if (validateInputs()) {
        // A network type of -1 means no connection, so the baseline ping is skipped and consent is
        // requested directly.
        if (-1 != NetworkUtils.getNetworkType()) {
          progressLayout.setVisibility(View.VISIBLE);
          startButton.setEnabled(false);
          // Inputs stay locked until updateStartButton runs at the end of the second round or when
          // it is skipped.
          setInputsEnabled(false);

          // Example for the completion callback: pings of 40 ms, a failure and 60 ms give 40 +
          // 1000 + 60 = 1100 over 3 samples, an integer average of 366.
          addSubject(speedTester.startPing(null, result -> {
            // average ping time before switching DNS
            if (sampleCount!=0) {
              firstRoundTotal = firstRoundTotal / sampleCount;

            } else {
              // no samples collected
              firstRoundTotal = 0;
            }
            Log.e("DnsChangFragment", "startDNS: " + firstRoundTotal);
            prepareVpn();
          }, (index, time) -> {
            // a failed ping counts as 1000
            if (time > 0) {
              firstRoundTotal += time;
            } else {
              firstRoundTotal = firstRoundTotal + 1000;
            }
            sampleCount++;
          }).subscribe(o -> {
            if(o instanceof SpeedException){
              speedTester.stopAll();
              prepareVpn();
            }
          }, o -> {
            speedTester.stopAll();
            prepareVpn();
          }, () -> {

          }));
        } else {
          prepareVpn();
        }
      } else {
        showError(getString(R.string.enter_valid_dns));
      }
    }
  }

  private void prepareVpn() {
    // VpnService.prepare returns null when consent is already granted; then onActivityResult is
    // called directly with RESULT_OK and the same request code 21.
    Intent intent = VpnService.prepare(context);
    if (intent != null) {
      if (getActivity() != null) {
        startActivityForResult(intent, 21);
      }
    } else {
      onActivityResult(21, Activity.RESULT_OK, null);
    }
  }

  private void updateStartButton(int textId, int res, String selection) {
    startButton.setText(textId);
    startButton.setBackgroundDrawable(context.getResources().getDrawable(res));
    // Inputs unlock only for the start label; any other label means the service is on, and the
    // chooser then shows the VPN icon.
    boolean isInputEnabled = false;
    if (textId == R.string.start_dns) {
      isInputEnabled = true;
    }
    setInputsEnabled(isInputEnabled);
    chooseButton.setCompoundDrawables(isInputEnabled ? null : vpnIcon, null, null, null);
    // Only in the locked state and with a saved name, the first dnsList entry whose name equals it
    // is reselected; no match leaves the fields unchanged.
    if (selection != null && !isInputEnabled) {
      CharSequence[] dnsNames = getDnsNames();
      for (int i = 0; i < dnsNames.length; i++) {
        if (selection.equals(dnsNames[i].toString())) {
          selectDns(i);
          break;
        }
      }
    }
    startButton.setEnabled(true);
  }

  private void setInputsEnabled(boolean isInputEnabled) {
    chooseButton.setEnabled(isInputEnabled);
    firstDnsEdit.setEnabled(isInputEnabled);
    secondDnsEdit.setEnabled(isInputEnabled);
  }

  private boolean validateInputs() {
    // Both fields are checked without stopping at the first failure, so each invalid field shows
    // its own error; old errors are cleared first.
    boolean valid = true;
    firstDnsEdit.setError(null);
    secondDnsEdit.setError(null);
    if (!ipPattern.matcher(firstDnsEdit.getText()).matches()) {
      firstDnsEdit.setError(getString(R.string.enter_valid_dns));
      valid = false;
    }
    if (!ipPattern.matcher(secondDnsEdit.getText()).matches()) {
      secondDnsEdit.setError(getString(R.string.enter_valid_dns));
      valid = false;
    }
    return valid;
  }

  private void showError(String error) {
    Snackbar.make(rootLayout, error, Snackbar.LENGTH_LONG).show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Any other result starts nothing; the request code is not checked.
    if (resultCode == Activity.RESULT_OK) {
      dnsManager.startDnsService(context, buildCustomDns());
      // onCreateView reads this saved name to reselect the server while the service runs.
      PrefsUtils.put(PrefsUtils.PrefKey.DNS_NAME.getValue(), buildCustomDns().getName());
      // Waits for one 500 ms tick off the main thread, then calls verifySpeedAfterStart on the
      // main thread.
      addSubject(Observable.interval(500, TimeUnit.MILLISECONDS)
          .take(1)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnComplete(() -> {
            verifySpeedAfterStart();
          }).subscribe());
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void verifySpeedAfterStart() {
    // The second round runs only when online and the baseline average is under 1000 ms; otherwise
    // the button just switches to the stopped state.
    if (-1 != NetworkUtils.getNetworkType() && firstRoundTotal < 1000) {
      //start test with new dns
      new Handler(Looper.getMainLooper()).postDelayed(() ->
          addSubject(speedTester.startPing(null, result -> {
            if (sampleCount!=0) {
              secondRoundTotal = secondRoundTotal / sampleCount;
            } else {
              // no samples collected
              secondRoundTotal = 0;
            }
            if (getActivity() != null) {
              getActivity().runOnUiThread(() -> {
                progressLayout.setVisibility(View.GONE);
                updateStartButton(R.string.stop_dns, R.drawable.select_red, null);
                // Example: a baseline of 200 and a new average of 150 give 1 - 150/200 = 0.25,
                // shown as 25; equal or slower results show the no-gain text.
                if (firstRoundTotal - secondRoundTotal > 0){
                  dnsStatusView.setText(String.format(getString(R.string.speed_up),
                      "" + ((int)(Math.abs(1 - secondRoundTotal * 1.0 / firstRoundTotal) * 100))));
                }else{
                  dnsStatusView.setText(R.string.no_speed_up);
                }
              });
            }
          }, (index, time) -> {
            if (time > 0) {
              secondRoundTotal += time;
            } else {
              secondRoundTotal = secondRoundTotal + 1000;
            }
          }).observeOn(AndroidSchedulers.mainThread())
              .subscribe(o -> {
                // A SpeedException item or an error ends the round without a result text, but the
                // stopped state is still shown.
                if (o instanceof SpeedException) {
                    progressLayout.setVisibility(View.GONE);
                    updateStartButton(R.string.stop_dns, R.drawable.select_red, null);
                }
              }, o -> {
                 progressLayout.setVisibility(View.GONE);
                 updateStartButton(R.string.stop_dns, R.drawable.select_red, null);
              }, () -> {

              }))
          ,500);

    } else {
      if(getActivity()!=null) {
        getActivity().runOnUiThread(() -> {
          progressLayout.setVisibility(View.GONE);
          updateStartButton(R.string.stop_dns, R.drawable.select_red, null);
        });
      }
    }
  }

  private DnsModel buildCustomDns() {
    DnsModel dns = new DnsModel();
    String firstAddress = firstDnsEdit.getText().toString();
    String secondAddress = secondDnsEdit.getText().toString();
    // Name defaults to the custom label; each match in dnsList overwrites it, so with duplicates
    // the last matching entry wins.
    dns.setName(SpeedyApplication.Companion.getAppContext().getString(R.string.custom_dns));
    if (dnsList != null) {
      for (DnsModel model : dnsList) {
        if (model.getFirstDNS().equals(firstAddress) && model.getSecondDNS()
            .equals(secondAddress)) {
          dns.setName(model.getName());
        }
      }
    }
    dns.setFirstDNS(firstAddress);
    dns.setSecondDNS(secondAddress);
    return dns;
  }

  TextWatcher dnsTextWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
      String firstDns = firstDnsEdit.getText().toString();
      String secondDns = secondDnsEdit.getText().toString();
      // Editing either field relabels the chooser with the matching server's name, or with a fixed
      // custom label when no server has both addresses.
      String customName = "Custom DNS";
      for (DnsModel model : dnsList) {
        if (firstDns.equals(model.getFirstDNS()) && secondDns.equals(model.getSecondDNS())) {
          customName = model.getName();
        }
      }
      chooseButton.setText(customName);
    }
  };
}
