/*
 * Android fragment that shows and edits the signed-in user's profile and all of its REST calls
 * report back through preExecute and postExecute, which branch on the response body type. When its
 * activity is created it builds category checkbox rows from the app menu and requests the city
 * list. The cities response fills the location autocomplete and then the form from the stored
 * login answer. Saving gathers the form into a parameter map; if a photo was picked, the photo is
 * uploaded first and its file id is added to that map before the save request goes out. A picked
 * or captured photo arrives in onImageChosen, which shrinks it, rotates it by its EXIF tag and
 * writes it as a JPEG into the cache directory for the next save.
 */
package com.melvonex.views.fragments.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvonex.AppVars;
import com.melvonex.MainActivity;
import com.melvonex.Mclub;
import com.melvonex.R;
import com.melvonex.beans.cities.Cities;
import com.melvonex.beans.fileupload.FileUploadAnswer;
import com.melvonex.beans.login.LoginAnswer;
import com.melvonex.beans.menu.MenuItemModel;
import com.melvonex.beans.user.User;
import com.melvonex.components.imagechooser.api.ChooserType;
import com.melvonex.components.imagechooser.api.ChosenImage;
import com.melvonex.components.imagechooser.api.ImageChooserListener;
import com.melvonex.components.imagechooser.api.ImageChooserManager;
import com.melvonex.rest.AsyncTaskResult;
import com.melvonex.rest.RestCallback;
import com.melvonex.rest.RestService;
import com.melvonex.views.fragments.activation.ActivationView;
import com.melvonex.views.helper.ActionBarHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * User profile screen
 *
 */
public class ProfileView extends Fragment implements RestCallback<AsyncTaskResult>, ImageChooserListener {

    protected static final int CAMERA_REQUEST = 0;
    protected static final int GALLERY_PICTURE = 1;
    /**
     * Display options built in onCreateView and used by loadContent when showing the profile photo
     * from its URL, cached in memory and on disk.
     */
    DisplayImageOptions options;
    private Intent pictureActionIntent = null;

    EditText birthdateEdit;
    EditText emailEdit;
    EditText firstnameEdit;
    EditText lastnameEdit;
    EditText passwdconfirmEdit;
    EditText passwdEdit;
    EditText phonenumberEdit;

    ImageView profilePhoto;
    ImageView addPhotoImg;
    Button profileSaveBtn;
    Button logoutBtn;

    ProgressDialog progressDialog;
    AutoCompleteTextView locationEdit;
    LinearLayout profileCatsContainer;
    /**
     * Form parameters from collectData, kept as a field because the upload branch of postExecute
     * adds "fid" to this same map and then sends it in the save request.
     */
    MultiValueMap<String, String> mvm;
    View profileView;
    /**
     * Re-encoded photo written by onImageChosen; while it is non-null saveData uploads it before
     * saving, and the upload response clears it so a later save does not send it again.
     */
    File imageFile;

    InputMethodManager imm;
    LayoutInflater inflater;
    /**
     * Replaced on each gallery or camera choice; onActivityResult hands the result to it, so it
     * has to exist before a chooser result comes back.
     */
    ImageChooserManager imageChooserManager;
    /**
     * Map of category ids to their row views
     */
    private HashMap<Integer, View> catsMap;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept because setupCategories, which runs later from onActivityCreated, inflates the
        // category rows with it.
        this.inflater = inflater;

        // A fresh map for each new view, so rows from an earlier view are not looked up by click
        // handlers or collectData.
        catsMap = new HashMap<Integer, View>();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.slider_placeholder)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();

        profileView = inflater.inflate(R.layout.profile_view, container, false);

        profileCatsContainer = (LinearLayout) profileView.findViewById(R.id.profileCatsContainer);

        emailEdit = (EditText) profileView.findViewById(R.id.emailEdit);
        passwdEdit = (EditText) profileView.findViewById(R.id.passwdEdit);
        passwdconfirmEdit = (EditText) profileView.findViewById(R.id.passwdconfirmEdit);
        firstnameEdit = (EditText) profileView.findViewById(R.id.firstnameEdit);
        lastnameEdit = (EditText) profileView.findViewById(R.id.lastnameEdit);
        phonenumberEdit = (EditText) profileView.findViewById(R.id.phonenumberEdit);

        profilePhoto = (ImageView) profileView.findViewById(R.id.profilePhoto);
        addPhotoImg = (ImageView) profileView.findViewById(R.id.addPhotoImg);
        addPhotoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                acquireImage();
            }
        });
        // Clicking this button rebuilds the parameter map and starts the save chain, which may
        // first upload a photo.
        profileSaveBtn = (Button) profileView.findViewById(R.id.registerSaveBtn);
        profileSaveBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        logoutBtn = (Button) profileView.findViewById(R.id.logoutBtn);
        logoutBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).doLogout();
            }
        });

        birthdateEdit = (EditText) profileView.findViewById(R.id.birthdateEdit);
        birthdateEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The date is picked in a small dialog, and the field itself is only filled
                // through this dialog's set button.
                final Dialog picker = new Dialog(ProfileView.this.getActivity());
                picker.setContentView(R.layout.picker_frag);
                picker.setTitle("Select Date");

                final DatePicker datePicker = (DatePicker) picker.findViewById(R.id.datePicker);
                Button set = (Button) picker.findViewById(R.id.btnSet);
                set.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // DatePicker months are zero-based
                        birthdateEdit.setText(datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth());
                        picker.dismiss();
                    }
                });
                picker.show();
            }
        });

        locationEdit = (AutoCompleteTextView) profileView.findViewById(R.id.locationEdit);

        return profileView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup is skipped for a closing activity, so no title change and no cities request happen
        // for a screen that is going away.
        if (!getActivity().isFinishing()) {
            imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            ActionBarHelper.getInstance().setTitleOnlyLayout(getActivity().getResources().getString(R.string.profile_title));

            // Categories go first so catsMap is filled before the cities response calls
            // loadContent, which ticks the user's categories through that map.
            setupCategories();
            RestService.getInstance().getCities(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void preExecute() {
        // A dialog is built only when none is held. The upload branch of postExecute leaves its
        // dialog open, so a further preExecute call for the save request finds it non-null and
        // reuses it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.progress_dialog));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

    }

    @Override
    public void postExecute(AsyncTaskResult response) {
        // On any error the dialog is closed and the error text is shown, whichever request failed.
        if (response.getError() != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            showAlertDialog(response.getError().getMessage());
        } else {
            // Cities are stored in Mclub.cities, where the validator, loadContent and collectData
            // look up names and ids, so this must arrive before the form is filled or saved.
            if (response.getResult().getBody() instanceof Cities) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                Cities cities = (Cities) response.getResult().getBody();
                Mclub.cities = cities;
                setupCities(cities.getCitiesNames());
                // Without a stored login answer the form stays empty and only the city suggestions
                // are set.
                if (Mclub.loginAnswer != null) {
                    loadContent(Mclub.loginAnswer.getUser());
                }
            }

            /**
             * Photo file uploaded. Begin profile saving
             */
            if (response.getResult().getBody() instanceof FileUploadAnswer) {
                // Upload response: the user's image URL and the menu picture are updated, the
                // returned fid goes into the pending map, and the save request is sent without
                // closing the progress dialog.
                FileUploadAnswer fua = (FileUploadAnswer) response.getResult().getBody();
                //update user's logo url bean
                Mclub.loginAnswer.getUser().setImage(fua.getUrl());
                //force update left menu profile image
                if (getActivity() != null) ((MainActivity) getActivity()).updateProfileImage();

                //add new fid to query parameters
                mvm.add("fid", String.valueOf(fua.getFid()));
                imageFile = null;
                RestService.getInstance().doSaveProfile(mvm, this);
            }

            // Profile save response, handled by its status field.
            if (response.getResult().getBody() instanceof LoginAnswer) {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                LoginAnswer la = (LoginAnswer) response.getResult().getBody();

                if (la != null) {
                    // Status 401 shows the server's error message; 402 stores the new login and
                    // asks for activation; any other status shows the plain message.
                    if (la.getStatus() == 401) {
                        showAlertDialog(la.getErrorMessage());
                    } else if (la.getStatus() == 402) {
                        if (la != null) {

                            Mclub.loginAnswer = la;
                            // The session string joins the session name and id with "=", so name S
                            // and id X give "S=X".
                            Mclub.sessionId = la.getSessionName() + "=" + la.getSessid();
                            // Stored credentials change only when a new password was typed; the
                            // stored username is kept.
                            if (!passwdEdit.getText().toString().isEmpty()) {
                                Mclub.storeUsernamePass(Mclub.getUsername(), passwdEdit.getText().toString());
                            }
                        }
                        // The response can arrive after the fragment has left its activity, and
                        // the dialog needs one.
                        if (getActivity() == null) return;
                        showActivationDialog(getActivity().getResources().getString(R.string.login_alert_activation_required));
                    } else {
                        showAlertDialog(la.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void cancelExecute() {

    }

    /**
     * Show an alert with the given message
     *
     * @param message
     */
    private void showAlertDialog(String message) {
// Without an attached activity there is no context for the dialog, so the message is dropped.
if (getActivity() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileView.this.getActivity());
        builder.setMessage(message);
        // The button only closes the dialog.
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.create();
        builder.show();
    }


    /**
     * Show activation dialog
     */
    private void showActivationDialog(String message) {
if (getActivity() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileView.this.getActivity());
        builder.setMessage(message);
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            // Confirming switches the activity to its login menu and opens the activation screen.
            public void onClick(DialogInterface dialog, int id) {
                ((MainActivity) getActivity()).setupLoginMenu();
                ((MainActivity) getActivity()).addFragment(new ActivationView(), true);
            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Setup cities autocompletion data
     *
     * @param cities
     */
    private void setupCities(List<String> cities) {

        // Suggestions come from the city names in the order the list gives them.
        final ArrayAdapter<String> textCitiesAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, cities);

        locationEdit.setAdapter(textCitiesAdapter);
        // Suggestions start after one typed character, and a click on the field shows the whole
        // list.
        locationEdit.setThreshold(1);
        // The validator runs when FocusListener calls performValidation on focus loss; text that
        // is not a known city is replaced by what fixText returns.
        locationEdit.setValidator(new CitiesValidator());
        locationEdit.setOnFocusChangeListener(new FocusListener());
        locationEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                locationEdit.showDropDown();
            }
        });
    }

    /**
     * Populate categories from the app menu, skipping its first item.
     */
    private void setupCategories() {
        List<MenuItemModel> menuCats;
        // Locale "rom" uses the RO menu and every other locale uses the RU menu.
        if (AppVars.locale.equals("rom")) {
            menuCats = Mclub.appMenuRO.getValue();
        } else {
            menuCats = Mclub.appMenuRU.getValue();
        }
        // Index 0 is skipped, so a menu of five items gives four rows for items 1 to 4.
        for (int i = 1; i < menuCats.size(); i++) {
            View v = inflater.inflate(R.layout.profile_cat_row, null, false);
            CheckBox catCheck = (CheckBox) v.findViewById(R.id.catCheck);
            catCheck.setText(menuCats.get(i).getTitle());
            profileCatsContainer.addView(v);
            // The category id is stored as a String tag; the click handler parses it back and
            // collectData sends it as a category value.
            v.setTag(Integer.toString(menuCats.get(i).getCategory()));
            // If two menu items share an id, the map keeps only the later row, so clicks on either
            // row toggle that row's box and collectData reads only that one.
            catsMap.put(menuCats.get(i).getCategory(), v);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click anywhere on the row flips its checkbox, found again through the id
                    // in the tag.
                    int catId = Integer.parseInt((String) v.getTag());
                    CheckBox catCheckView = (CheckBox) catsMap.get(catId).findViewById(R.id.catCheck);
                    catCheckView.setChecked(!catCheckView.isChecked());
                }
            });
        }
    }

    /**
     * Loads profile information, passed as User parameter
     *
     * @param user
     */
    private void loadContent(User user) {

        firstnameEdit.setText(user.getFirstName());
        lastnameEdit.setText(user.getLastName());
        emailEdit.setText(user.getEmail());
        birthdateEdit.setText(user.getFieldBirthDate());
        // The user's city id is shown as its city name from the stored city list.
        locationEdit.setText(Mclub.cities.getCityById(user.getCityId()));
        phonenumberEdit.setText(user.getPhoneNumber());

        //Check categories
        if (user.getDealCategory() != null) {
            // Only ids that have a row are ticked; ids of the skipped first menu item or unknown
            // ids are ignored, and boxes already ticked are not cleared.
            for (int catId : user.getDealCategory()) {
                if (catsMap.containsKey(catId)) {
                    CheckBox catCheckView = (CheckBox) catsMap.get(catId).findViewById(R.id.catCheck);
                    catCheckView.setChecked(true);
                }
            }
        }

        String imgUrl = user.getImage();
        // With an empty URL the view keeps its current image.
        if (!imgUrl.isEmpty()) {
            ImageLoader.getInstance().displayImage(imgUrl, profilePhoto, options);
        }
    }


    /**
     * Accepts only text that names a city in the stored list, meaning the id lookup does not
     * return -1.
     */
    private class CitiesValidator implements AutoCompleteTextView.Validator {

        @Override
        public boolean isValid(CharSequence text) {
            // Validation also hides the keyboard, since it runs when the location field loses
            // focus.
            closeKeyboard();
            return (Mclub.cities.getCityId(text.toString()) != -1);
        }

        @Override
        public CharSequence fixText(CharSequence invalidText) {
            // A toast names the rejected text, and the empty result clears the field.
            ProfileView.this.showValidationToast(getActivity().getString(R.string.register_msg_invalid_city) + ": " + invalidText);
            return "";
        }
    }

    /**
     * Close the virtual keyboard
     */
    private void closeKeyboard() {

        // Any failure is swallowed, for example when no view has focus and getCurrentFocus returns
        // null.
        try {
            if (imm.isActive() && getActivity().getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            //do nothing
        }
    }


    /**
     * Validates the location field when it loses focus
     *
     */
    private class FocusListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Switching on the view id limits validation to the location field.
            switch (v.getId()) {
                case R.id.locationEdit:
                    if (!hasFocus) {
                        ((AutoCompleteTextView) v).performValidation();
                    }
                    break;
            }
        }
    }


    /**
     * Displays a toast message
     *
     * @param s
     */
    private void showValidationToast(String s) {
        Toast toast = Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT);
        // Centred vertically so the message is not hidden at the screen's bottom edge.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Collect profile form data into query parameters
     */
    private void collectData() {
        // A new map on each save, so an fid or categories from an earlier save do not carry over.
        mvm = new LinkedMultiValueMap<String, String>();
        mvm.add("mail", emailEdit.getText().toString());
        mvm.add("first_name", firstnameEdit.getText().toString());
        mvm.add("last_name", lastnameEdit.getText().toString());
        mvm.add("field_birth_date", birthdateEdit.getText().toString());

        // The city is sent as the id found for the typed name, not as the text itself.
        mvm.add("city", Mclub.cities.getCityId(locationEdit.getText().toString()).toString());

        mvm.add("phone", phonenumberEdit.getText().toString());
        // Both password fields go out as typed, even when empty.
        mvm.add("pass1", passwdEdit.getText().toString());
        mvm.add("pass2", passwdconfirmEdit.getText().toString());
        // The index counts only ticked boxes, so indices have no gaps: with rows A, B, C and A and
        // C ticked, they go out as categories[0] and categories[1]. The order follows HashMap
        // iteration, not screen order.
        int catIndex = 0;
        for (View catView : catsMap.values()) {
            CheckBox catCheck = (CheckBox) catView.findViewById(R.id.catCheck);
            if (catCheck.isChecked()) {
                mvm.add("categories[" + catIndex + "]", (String) catView.getTag());
                catIndex++;
            }
        }
    }

    /**
     * Save profile data. A chosen photo is uploaded first.
     */
    private void saveData() {

        // The map must exist first, because an upload response adds fid to it before the save
        // request.
        collectData();
        // With a photo, only the upload starts here and the save is sent from postExecute once the
        // upload answer arrives.
        if (imageFile != null) {
            RestService.getInstance().postImage(imageFile,this);
        } else {
            RestService.getInstance().doSaveProfile(mvm, this);
        }
    }

    /**
     * Ask the user to pick a photo from the gallery or the camera
     */
    private void acquireImage() {

        // The positive button opens the gallery and the negative one opens the camera.
        AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(
                getActivity());
        myAlertDialog.setTitle(getString(R.string.getpic_title));
        myAlertDialog.setMessage(getString(R.string.getpic_message));

        myAlertDialog.setPositiveButton(getString(R.string.gallery),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new chooser for each choice, reporting to this fragment; if choose
                        // throws, its message is shown as an alert.
                        imageChooserManager = new ImageChooserManager(ProfileView.this, ChooserType.REQUEST_PICK_PICTURE);
                        imageChooserManager.setImageChooserListener(ProfileView.this);
                        try {
                            imageChooserManager.choose();
                        } catch (Exception e) {
                            showAlertDialog(e.getMessage());
                        }
                    }
                });

        myAlertDialog.setNegativeButton(getString(R.string.camera),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        imageChooserManager = new ImageChooserManager(ProfileView.this, ChooserType.REQUEST_CAPTURE_PICTURE);
                        imageChooserManager.setImageChooserListener(ProfileView.this);
                        try {
                            imageChooserManager.choose();
                        } catch (Exception e) {
                            showAlertDialog(e.getMessage());
                        }
                    }
                });
        myAlertDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with one of the chooser's request codes are passed on; a
        // cancelled pick leaves imageFile as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE) {
                imageChooserManager.submit(requestCode, data);
            }
        }
    }

    /**
     * Two passes: the first reads only the size, the second decodes with a sample size from the
     * height and then the width. A 3000 by 4000 image at 400 by 400 gives round(10) = 10, and the
     * width of 300 fits, so 10 is kept. A 4000 by 3000 image gives round(7.5) = 8 from the height,
     * and the width of 500 is still over 400, so round(10) = 10 replaces it. RGB_565 stores pixels
     * without alpha.
     */
    public static Bitmap decodeSampledBitmapFromFile(String imageFilePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFilePath, options);

        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        int inSampleSize = 1;

        // An image no taller than the request keeps sample size 1.
        if (imageHeight > reqHeight) {
            inSampleSize = Math.round((float) imageHeight / reqHeight);
        }
        int expectedWidth = imageWidth / inSampleSize;

        if (expectedWidth > reqWidth) {
            // The width check recomputes from the width alone and replaces the height-based value.
            inSampleSize = Math.round((float) imageWidth / reqWidth);
        }
        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // BitmapFactory returns null when the file cannot be decoded.
        return BitmapFactory.decodeFile(imageFilePath, options);
    }

    /**
     * A content URI is resolved to a file path through the MediaStore DATA column of its first
     * row. A null cursor falls back to the URI's own path, and a null URI returns null.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};

        if (uri != null) {
            Cursor cursor = getActivity().managedQuery(uri, projection, null, null, null);
            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            } else
                return uri.getPath();
        } else
            return null;
    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // The work runs on the UI thread because it sets profilePhoto and imageFile.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (image != null) {
                    File f = new File(image.getFilePathOriginal());
                    // Only the three rotate tags set an angle; other tags, flips included, and
                    // EXIF read failures leave it at 0.
                    int rotate = 0;

                    try {
                        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // The photo is scaled toward 400 by 400 before rotating, so the matrix works
                    // on the small bitmap.
                    Bitmap sizedbmap = decodeSampledBitmapFromFile(f.getAbsolutePath(), 400, 400);
                    Matrix matrix = new Matrix();

                    matrix.postRotate(rotate);
                    // A 90 or 270 degree turn swaps the width and height of the result; filtering
                    // smooths the rotated pixels.
                    Bitmap rotatedBmp = Bitmap.createBitmap(sizedbmap, 0, 0, sizedbmap.getWidth(), sizedbmap.getHeight(), matrix, true);

                    ByteArrayOutputStream bs = new ByteArrayOutputStream();
                    // The photo is encoded as JPEG at quality 80 in memory, then written to disk
                    // below.
                    rotatedBmp.compress(Bitmap.CompressFormat.JPEG, 80, bs);

                    // A random UUID name gives each pick its own file in the app cache directory.
                    String newimagename = UUID.randomUUID().toString() + ".jpg";
                    imageFile = new File(getActivity().getCacheDir(), newimagename);

                    try {
                        imageFile.createNewFile();
                        try (FileOutputStream fos = new FileOutputStream(imageFile.getAbsoluteFile())) {
                            fos.write(bs.toByteArray());
                            fos.flush();
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // If writing fails, imageFile is cleared so the next save goes ahead
                        // without an upload.
                        imageFile = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                        imageFile = null;
                    }
                    // The chooser's original file is deleted, and the preview shows the rotated
                    // bitmap even if writing failed.
                    f.delete();
                    profilePhoto.setImageBitmap(rotatedBmp);
                }
            }
        });
    }

    @Override
    public void onError(String reason) {
        // Chooser errors are shown in the same alert used for request errors.
        showAlertDialog(reason);
    }
}
