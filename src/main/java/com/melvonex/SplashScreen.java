/*
 * Runs the app's start-up as a chain of REST calls, each started only from the answer to the one
 * before: the Romanian menu, then the Russian menu, then a login with the stored username and
 * password when one is stored. The answers go into Mclub's static fields. MainActivity opens once
 * the chain ends, unless a call fails.
 */
package com.melvonex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.melvonex.beans.login.LoginAnswer;
import com.melvonex.beans.menu.MenuModel;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Loads the Romanian, then the Russian menu, logs in again with the stored credentials when there
 * are some, then opens MainActivity.
 */
public class SplashScreen extends Activity implements RestCallback<AsyncTaskResult> {

    /**
     * Tells the two MenuModel answers apart: false until the "rom" answer arrives. This holds
     * because the "rus" request is sent only after that answer, so the two requests never overlap.
     */
    private boolean romMenuLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RestService.getInstance().getMenu(this, "rom");
    }

    @Override
    public void preExecute() {

    }

    @Override
    public void postExecute(AsyncTaskResult response) {
        // A failed call shows its message and stops the chain, so MainActivity is not opened from
        // here.
        if (response.getError() != null) {
            showAlertDialog(response.getError().getMessage());
            return;
        }

        Object body = response.getResult().getBody();

        if (body instanceof MenuModel) {
            if (!romMenuLoaded) {
                romMenuLoaded = true;
                Mclub.appMenuRO = (MenuModel) body;
                RestService.getInstance().getMenu(this, "rus");
                return;
            }

            Mclub.appMenuRU = (MenuModel) body;

            // An empty stored username skips the login and falls through to open MainActivity with
            // no session.
            if (!Mclub.getUsername().isEmpty()) {
                MultiValueMap<String, String> mvm = new LinkedMultiValueMap<String, String>();
                mvm.add("username", Mclub.getUsername());
                mvm.add("password", Mclub.getPassword());
                RestService.getInstance().doLogin(mvm, this);
                return;
            }
        } else if (body instanceof LoginAnswer) {
            LoginAnswer loginAnswer = (LoginAnswer) body;

            // As LoginView: a member who still has to activate keeps the session too.
            if (loginAnswer.getStatus() == 200 || loginAnswer.getStatus() == 402) {
                Mclub.loginAnswer = loginAnswer;
                // Kept as the "name=id" Cookie value, so a session name "SESS" with id "abc" gives
                // "SESS=abc".
                Mclub.sessionId = loginAnswer.getSessionName() + "=" + loginAnswer.getSessid();
            }
        }

        // Reached after the Russian menu when no username is stored, after a login answer of any
        // status, and for any other body type.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void cancelExecute() {

    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.create();
        builder.show();
    }
}
