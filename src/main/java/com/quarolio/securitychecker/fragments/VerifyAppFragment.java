/*
 * Runs a SafetyNet Verify Apps check when the user taps a button, and shows a progress bar in
 * place of the button while it runs. The tap posts a delayed runnable that asks whether Verify
 * Apps is enabled. If it is enabled, the code lists harmful apps. If it is disabled, it asks the
 * user to turn it on, and consent also leads to the listing. The button and progress bar fields
 * are shared by every asynchronous callback, and each way the chain can end swaps them back.
 * Results are written only through LogUtils.d.
 */
package com.quarolio.securitychecker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.quarolio.securitychecker.R;
import com.quarolio.securitychecker.utils.LogUtils;
import com.google.android.gms.safetynet.HarmfulAppsData;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;

public class VerifyAppFragment extends Fragment {

    private static final String TAG = VerifyAppFragment.class.getSimpleName();
    /**
     * Assigned in onCreateView. The click handler and every SafetyNet callback toggle it together
     * with the progress bar, so both must be set before any check starts.
     */
    Button bt_apps_scanner;
    ProgressBar pb_apps_scanner;

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves adding the returned view to the container to the
        // fragment framework.
        View rootView = inflater.inflate(R.layout.fragment_verifyapp, container, false);
        bt_apps_scanner = rootView.findViewById(R.id.bt_apps_scanner);
        pb_apps_scanner = rootView.findViewById(R.id.pb_apps_scanner);
        bt_apps_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the button stops a second tap from starting another check until a
                // callback shows it again.
                bt_apps_scanner.setVisibility(View.GONE);
                pb_apps_scanner.setVisibility(View.VISIBLE);
                // A Handler made with no arguments uses the current thread's looper, and onClick
                // runs on the main thread, so the runnable runs on the UI thread.
                final Handler handler = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have left its activity during the delay.
                        if (getActivity() != null) {
                            isAppVerificationEnabled();
                        }
                    }
                };
                // Delay of 2000 ms before the check begins, with the progress bar showing
                // throughout.
                handler.postDelayed(r, 2000);
            }
        });
        return rootView;
    }

    /**
     * If Verify Apps is enabled, list harmful apps. If it is disabled, ask the user to enable it.
     * A failed request is only logged. Each way the check ends shows the button again.
     */
    private void isAppVerificationEnabled() {

        // Initialize a Verify Apps request
        SafetyNetClient client = SafetyNet.getClient(getActivity());
        // The task completes asynchronously, and the listener below receives the outcome later.
        Task<SafetyNetApi.VerifyAppsUserResponse> task = client.isVerifyAppsEnabled();

        task.addOnCompleteListener(new OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse>() {
            @Override
            public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
                // getResult throws on an unsuccessful task, so the result is read only inside this
                // branch.
                if (task.isSuccessful()) {
                    SafetyNetApi.VerifyAppsUserResponse result = task.getResult();
                    if (result.isVerifyAppsEnabled()) {
                        LogUtils.d(TAG, "The Verify Apps feature is enabled.");
                        // The button stays hidden here, and the callback in listDangerousApps
                        // restores it.
                        listDangerousApps();
                    } else {
                        LogUtils.d(TAG, "The Verify Apps feature is disabled.");
                        // The button stays hidden here too, and the callback in
                        // enableAppVerification restores it.
                        enableAppVerification();
                    }

                } else {
                    // An error occurred during the request.
                    LogUtils.d(TAG, "A general error occurred.");
                    bt_apps_scanner.setVisibility(View.VISIBLE);
                    pb_apps_scanner.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks the user for consent to turn Verify Apps on, and is reached only after
     * isVerifyAppsEnabled reported it disabled. The response says whether it is now enabled.
     */
    private void enableAppVerification() {

        SafetyNetClient client = SafetyNet.getClient(getActivity());
        Task<SafetyNetApi.VerifyAppsUserResponse> task = client.enableVerifyApps();
        task.addOnCompleteListener(new OnCompleteListener<SafetyNetApi.VerifyAppsUserResponse>() {
            @Override
            public void onComplete(Task<SafetyNetApi.VerifyAppsUserResponse> task) {
                if (task.isSuccessful()) {
                    SafetyNetApi.VerifyAppsUserResponse result = task.getResult();
                    // An enabled result means the user consented, so the scan proceeds as if the
                    // feature had already been on.
                    if (result.isVerifyAppsEnabled()) {
                        LogUtils.d(TAG, "The user gave consent to enable the Verify Apps feature.");
                        listDangerousApps();
                    } else {
                        LogUtils.d(TAG, "The user didn't give consent to enable the Verify Apps feature.");
                        // Refusal and request failure both end the chain here, so each branch
                        // restores the button itself.
                        bt_apps_scanner.setVisibility(View.VISIBLE);
                        pb_apps_scanner.setVisibility(View.GONE);
                    }
                } else {
                    LogUtils.d(TAG, "A general error occurred.");
                    bt_apps_scanner.setVisibility(View.VISIBLE);
                    pb_apps_scanner.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Last step of the chain, reached from either earlier method once Verify Apps is on.
     */
    private void listDangerousApps() {
        SafetyNetClient client = SafetyNet.getClient(getActivity());
        Task<SafetyNetApi.HarmfulAppsResponse> task = client.listHarmfulApps();
        task.addOnCompleteListener(new OnCompleteListener<SafetyNetApi.HarmfulAppsResponse>() {
            @Override
            public void onComplete(Task<SafetyNetApi.HarmfulAppsResponse> task) {
                LogUtils.d(TAG, "Received listHarmfulApps() result");
                // The button is restored before the success test, so both outcomes end with it
                // visible again.
                bt_apps_scanner.setVisibility(View.VISIBLE);
                pb_apps_scanner.setVisibility(View.GONE);

                if (task.isSuccessful()) {
                    SafetyNetApi.HarmfulAppsResponse result = task.getResult();
                    long scanTime = result.getLastScanTimeMs();
                    List<HarmfulAppsData> appList = result.getHarmfulAppsList();
                    // An empty list means no known harmful apps. Otherwise each entry's package
                    // name, SHA-256 and category are logged.
                    if (appList.isEmpty()) {
                        LogUtils.d(TAG, "There are no known potentially harmful apps installed.");
                    } else {
                        LogUtils.d(TAG, "Potentially harmful apps are installed!");
                        for (HarmfulAppsData harmfulApp : appList) {
                            LogUtils.d(TAG, "Information about a harmful app:");
                            LogUtils.d(TAG, "  APK: " + harmfulApp.apkPackageName);
                            LogUtils.d(TAG, "  SHA-256: " + harmfulApp.apkSha256);
                            LogUtils.d(TAG, "  Category: " + harmfulApp.apkCategory);
                        }
                    }
                } else {
                    // A general error has occurred.
                    LogUtils.d(TAG, "An error occurred. Call isVerifyAppsEnabled() to ensure that " +
                            "the user has consented.");
                }
            }
        });
    }
}
