/*
 * Asks for a password in one masked text field and keeps the entered text in password for the
 * caller. showPasswordDialog wires three handlers: PasswordOkListener stores the text and runs
 * passwordOk, PasswordCancelListener clears it and runs passwordCanceled, and
 * ForgotPasswordListener runs passwordCanceled before its help path. The context given to the
 * constructor is the one ForgotPasswordListener uses to start the browser or show its notice.
 */
package com.obdator.security.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obdator.security.browser.analytics.SecureLog;

public class PasswordDialog implements DialogInterface{
    String password = null;
    Context context = null;
    private AlertDialog.Builder builder = null;

    public PasswordDialog(Context context){
        this.context = context;
    }

    public String getPassword(){return password;}

    /**
     * The dialog is built from the context argument here, not from the constructor's context; each
     * call creates a new builder and a new field.
     */
    public void showPasswordDialog(Context context, boolean useBrowser, final Runnable passwordOk, final Runnable passwordCanceled){
        builder = new AlertDialog.Builder(context);

        final EditText txtPassword = new EditText(context);
        // The width is in pixels.
        txtPassword.setWidth(300);
        txtPassword.setHint(BrowserStrings.enter_your_password);
        txtPassword.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(txtPassword);
        builder.setTitle(BrowserStrings.enter_password_to_continue);
        builder.setOnCancelListener(new PasswordCancelListener(this,passwordCanceled));
        builder.setPositiveButton(BrowserStrings.ok, new PasswordOkListener(this,txtPassword,passwordOk));
        builder.setNeutralButton(context.getResources().getString(BrowserStrings.forgot_password), new ForgotPasswordListener(this,passwordCanceled,useBrowser,context));
        try{
            builder.show();
        }catch(Exception ex){
            // If showing fails the exception is logged and swallowed, so neither callback runs and
            // password stays unchanged.
            SecureLog.warn("Exception in show password dialog ", ex);
        }
    }

    public static void hideKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager)view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }



    /**
     * cancel and dismiss only clear the stored password; they don't touch the dialog built by the
     * builder.
     */
    @Override
    public void cancel() {
        password = null;
    }

    @Override
    public void dismiss() {
        password = null;
    }
}
