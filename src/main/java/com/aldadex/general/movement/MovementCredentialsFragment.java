/*
 * Lets the user enter a Centuri and a Medinet username/password pair, either in a dialog
 * (newInstance sets IS_DIALOG) or embedded in MovementCredentialsActivity. The fields are
 * prefilled from the pairs Global holds in memory. saveCredentials requires each pair to be either
 * fully filled or fully empty, hands the pairs to the static write methods, sets a preference flag
 * and closes. The static write and get methods keep Global's in-memory pairs in step with
 * encrypted copies in shared preferences, and they do the encryption, decryption and storage on
 * new threads. Centuri keys carry the logged-in user's name as a suffix, while Medinet keys are
 * the same for every user.
 */
package com.aldadex.general.movement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.R;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;
import com.aldadex.general.login.AppUser;

import se.simbio.encryption.Encryption;

public class MovementCredentialsFragment extends DialogFragment {

    /**
     * Argument key; only newInstance sets it to true, and a missing value is read as false.
     */
    public static final String IS_DIALOG = "is_dialog";

    private Global appState;

    private EditText centuriUsername;
    private EditText centuriPassword;
    private EditText medinetUsername;
    private EditText medinetPassword;

    private TextView laterButton;

    private boolean isDialog;

    /**
     * Static so that the static writeCenturiCredentials can reach it; onDestroy clears it.
     */
    private static Callback centuriCredentialsWrittenListener;
    private Callback medinetCookieFetchedListener;
    private DialogInterface.OnDismissListener onDismissListener;

    /**
     * Preference keys; the two Centuri ones get "_" plus the logged-in username appended.
     */
    public static final String centuri_username = "centuri_username";
    public static final String centuri_password = "centuri_password";
    public static final String medinet_username = "medinet_username";
    public static final String medinet_password = "medinet_password";
    /**
     * Set to true in preferences once the user has saved the form.
     */
    public static final String showed_view = "movement_credentials_showed_view";

    public static final String key = "KEY_PLACEHOLDER";
    public static final String salt = "SALT_PLACEHOLDER";
    public static byte[] iv = new byte[]{0x07, (byte) 0xca, 0x51, 0x09, (byte) 0xbc, (byte) 0x96, 0x23, 0x20, (byte) 0xd3, (byte) 0x9b,
            0x45, (byte) 0xb6, (byte) 0xad, (byte) 0xa0, 0x14, (byte) 0xbf};


    /**
     * Builds the dialog variant; the activity instead supplies its own intent extras as arguments.
     */
    public static MovementCredentialsFragment newInstance() {
        Bundle args = new Bundle();
        args.putBoolean(IS_DIALOG, true);
        MovementCredentialsFragment fragment = new MovementCredentialsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_movement_credentials, container, false);
        // The cast requires the application object to be a Global.
        appState = ((Global)this.getActivity().getApplicationContext());

        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // When there are no arguments, isDialog keeps its default of false and the non-dialog path
        // is used.
        if (arguments != null) {
            isDialog = arguments.getBoolean(IS_DIALOG, false);
        }

        centuriUsername = (EditText)view.findViewById(R.id.centuri_username);
        centuriPassword = (EditText)view.findViewById(R.id.centuri_password);
        medinetUsername = (EditText)view.findViewById(R.id.medinet_username);
        medinetPassword = (EditText)view.findViewById(R.id.medinet_password);

        Button saveCredentialsButton = (Button)view.findViewById(R.id.save_credentials_button);
        saveCredentialsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCredentials();
            }
        });

        //Preset username and password
        String[] centuriCredentials = appState.getCenturiUsernameAndPassowrd();
        String[] medinetCredentials = appState.getMedinetUsernameAndPassowrd();

        centuriUsername.setText(centuriCredentials[0]);
        centuriPassword.setText(centuriCredentials[1]);
        medinetUsername.setText(medinetCredentials[0]);
        medinetPassword.setText(medinetCredentials[1]);

        laterButton = (TextView)view.findViewById(R.id.later_button);
        // In dialog mode the later button closes the dialog without saving; in embedded mode the
        // whole nav bar holding it is hidden.
        if (isDialog) {
            laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDialog().dismiss();
                }
            });
        } else {
            View toolbar = view.findViewById(R.id.movement_nav_bar);
            toolbar.setVisibility(View.GONE);
        }

        return view;
    }

    private void saveCredentials() {
        // Concatenating with "" turns the Editable into a plain String.
        String cu = "" + centuriUsername.getText();
        String cp = "" + centuriPassword.getText();
        String mu = "" + medinetUsername.getText();
        String mp = "" + medinetPassword.getText();

        // A half-filled pair stops the whole save. For example, cu = "a" and cp = "" shows a toast
        // and returns, so the Medinet pair is not written either.
        if ((cu.length() > 0 && cp.length() == 0) || (cu.length() == 0 && cp.length() > 0)) {
            Toast.makeText(getActivity(), "Du måste fylla i både användarnamn och lösenord för Centuri", Toast.LENGTH_SHORT).show();
            return;
        }
        if ((mu.length() > 0 && mp.length() == 0) || (mu.length() == 0 && mp.length() > 0)) {
            Toast.makeText(getActivity(), "Du måste fylla i både användarnamn och lösenord för Medinet", Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(getActivity(), "Sparar uppgifter", Toast.LENGTH_SHORT).show();

        // After the checks above this always holds, so a pair left fully empty is still written
        // and replaces any earlier stored values.
        if ((cu.length() > 0 && cp.length() > 0) || (cu.length() == 0 && cp.length() == 0)) {
            writeCenturiCredentials(cu, cp, appState);
        }
        if ((mu.length() > 0 && mp.length() > 0) || (mu.length() == 0 && mp.length() == 0)) {
            writeMedinetCredentials(mu, mp, appState, medinetCookieFetchedListener);
        }

        // The flag is committed synchronously on the UI thread, while the credential writes run on
        // their own threads.
        SharedPreferences prefs = appState.getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(showed_view, true);
        editor.commit();

        // Closes whichever container is in use: the dialog, or the hosting activity.
        if (isDialog) {
            getDialog().dismiss();
        } else {
            getActivity().finish();
        }
    }


    /**
     * Global's in-memory pair is updated at once, before the thread runs. The listener is copied
     * now, so a later onDestroy that clears the static field does not affect this write. With a
     * logged-in user "u1", the keys become "centuri_username_u1" and "centuri_password_u1". When
     * anything throws, the stack trace is printed and the listener is not called.
     */
    public static void writeCenturiCredentials(final String username, final String password, final Global appState) {
        appState.setCenturiUsernameAndPassowrd(username, password);
        final Callback writtenListener = centuriCredentialsWrittenListener;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Encryption encryption = appState.getEncryption();
                    String userEnc = encryption.encrypt(username);
                    String passEnc = encryption.encrypt(password);

                    // This needs a logged-in user; if that call yields null, the exception is
                    // caught and nothing gets stored.
                    AppUser user = Global.getLoggedInAppUser();

                    SharedPreferences prefs = appState.getSharedPreferences();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(centuri_username + "_" + user.getUsername(), userEnc);
                    editor.putString(centuri_password + "_" + user.getUsername(), passEnc);
                    editor.commit();

                    if (writtenListener != null) {
                        // Called on the worker thread, so any UI work inside the callback has to
                        // be posted to the main thread.
                        writtenListener.onUpdate(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * un and pw are final so the anonymous Runnable can use them as the fallback pair in the catch
     * block.
     */
    public static void getCenturiCredentials(final Global appState, final Callback callback) {
        final String un = "";
        final String pw = "";

        final SharedPreferences pref = appState.getSharedPreferences();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    AppUser user = Global.getLoggedInAppUser();

                    Encryption encryption = appState.getEncryption();

                    // A key that was never written yields the "" default, which is still passed to
                    // decrypt.
                    String userEnc = pref.getString(centuri_username + "_" + user.getUsername(), "");
                    String passEnc = pref.getString(centuri_password + "_" + user.getUsername(), "");

                    final String username = encryption.decrypt(userEnc);
                    final String password = encryption.decrypt(passEnc);

                    // Global is updated only when both values decrypt; otherwise the catch reports
                    // an empty pair and leaves Global unchanged.
                    appState.setCenturiUsernameAndPassowrd(username, password);

                    // The callback receives {username, password} on the worker thread.
                    if (callback != null) callback.onUpdate(new String[]{username, password});

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) callback.onUpdate(new String[]{un, pw});
                }
            }
        });
        t.start();
    }

    /**
     * Works like the Centuri write, but the keys have no per-user suffix. After storing, it asks
     * Global to fetch a Medinet cookie with the given listener. If encryption or storing throws,
     * that fetch does not happen.
     */
    public static void writeMedinetCredentials(final String username, final String password, final Global appState,
                                               final Callback medinetCookieFetchedListener) {
        appState.setMedinetUsernameAndPassowrd(username, password);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Encryption encryption = appState.getEncryption();
                    String userEnc = encryption.encrypt(username);
                    String passEnc = encryption.encrypt(password);

                    // Only the plain username is logged, not the password.
                    LogHelper.debug("medinetCredentials()", "writeCredentials, username: " + username);

                    SharedPreferences prefs = appState.getSharedPreferences();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(medinet_username, userEnc);
                    editor.putString(medinet_password, passEnc);
                    editor.commit();

                    appState.fetchMedinetCookie(medinetCookieFetchedListener);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Reads the shared, non-per-user Medinet keys. It updates Global only on success and always
     * answers a non-null callback, with the decrypted pair or with {"", ""} on any exception.
     */
    public static void getMedinetCredentials(final Global appState, final Callback callback) {
        final SharedPreferences pref = appState.getSharedPreferences();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Encryption encryption = appState.getEncryption();

                    String userEnc = pref.getString(medinet_username, "");
                    String passEnc = pref.getString(medinet_password, "");

                    String username = encryption.decrypt(userEnc);
                    String password = encryption.decrypt(passEnc);

                    appState.setMedinetUsernameAndPassowrd(username, password);

                    if (callback != null)
                        callback.onUpdate(new String[]{username, password});

                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) callback.onUpdate(new String[]{"", ""});
                }
            }
        });
        t.start();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's title bar, so the layout's own nav bar forms its top.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * An instance method that sets a static field, so the last listener set applies to every
     * instance until onDestroy clears it.
     */
    public void setCenturiCredentialsWrittenListener(Callback centuriCredentialsWrittenListener) {
        MovementCredentialsFragment.centuriCredentialsWrittenListener = centuriCredentialsWrittenListener;
    }

    /**
     * Kept per instance and passed to writeMedinetCredentials when the user saves.
     */
    public void setMedinetCookieFetchedListener(Callback medinetCookieFetchedListener) {
        this.medinetCookieFetchedListener = medinetCookieFetchedListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The superclass handles the dismiss first, then the optional external listener is told.
        super.onDismiss(dialogInterface);
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialogInterface);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static listener keeps it from outliving this fragment; write threads
        // already running use the copy they took at call time.
        centuriCredentialsWrittenListener = null;
    }
}
