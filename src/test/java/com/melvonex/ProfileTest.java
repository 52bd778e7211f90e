/*
 * Robolectric tests of the profile screen: filling it from the logged-in member, saving edited
 * fields and categories, choosing a photo from the gallery or the camera, and refusing unequal
 * passwords. A test logs in by storing credentials before startApp, opens the profile from the
 * drawer and waits for the first name to appear. Every test except the first creates its own
 * member with AccountTest.newMember, so their saves change that member rather than ionpopescu,
 * whom other tests read. Results are checked on screen and through server.member, which shows what
 * the server stored.
 */
package com.melvonex;

import static com.melvonex.AccountTest.newMember;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvonex.views.fragments.profile.ProfileView;

import org.codehaus.jackson.JsonNode;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ProfileTest extends AppTest {

    /**
     * Set by profile() and read by choosePhoto and the tests, so profile() must run before either
     * of them.
     */
    private MainActivity main;

    /** Logs in as SplashScreen does, opens the profile from the drawer's panel, waits till filled. */
    private ProfileView profile(String user, String password, String firstName) {
        // The credentials must be stored before startApp, because the app logs in with them when
        // it starts.
        Mclub.storeUsernamePass(user, password);
        main = startApp();
        main.findViewById(R.id.profileLoggedGrp).performClick();
        ProfileView p = screen(main, ProfileView.class);
        waitFor(() -> text(p, R.id.firstnameEdit).equals(firstName));
        return p;
    }

    /**
     * Gives "WxH" for a BitmapDrawable and null for any other drawable or for none. Because
     * "400x300".equals(null) is false, a waitFor on it keeps polling while no image is shown.
     */
    private static String size(Drawable d) {
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        return b == null ? null : b.getWidth() + "x" + b.getHeight();
    }

    /**
     * An all-black 800x600 JPEG. The photo tests expect it shrunk to 400x300, or to 300x400 once
     * turned by 90°.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** Taps the photo, picks the source (Gallery positive, Camera negative), returns the intent started. */
    private Intent choosePhoto(ProfileView p, int source) {
        // Clears earlier started activities, so the intent waited for below is the one this tap
        // starts.
        shadowOf(main).clearNextStartedActivities();
        click(p, R.id.addPhotoImg);
        tap(alert(main.getString(R.string.getpic_message)), source);
        // waitFor returns the first non-null value, here the activity started for a result.
        IntentForResult started = waitFor(() -> shadowOf(main).getNextStartedActivityForResult());
        return started.intent;
    }

    /** Save uploads the photo and saves the profile; the uploaded image's size as served. */
    private String saveAndGetUploadedSize(ProfileView p, String user) throws Exception {
        // Saving is expected to upload the photo first, so the saved profile's image URL points at
        // the upload.
        click(p, R.id.registerSaveBtn);
        alert("Profilul a fost salvat.");
        String url = Mclub.loginAnswer.getUser().getImage();
        // The URL must contain the fid that the server stored for this member. That proves the
        // profile was saved with the uploaded file, not only that a file was uploaded.
        assertTrue(url, url.contains("/uploads/" + server.member(user).get("fid").asInt() + "/"));
        byte[] served = new URL(url).openStream().readAllBytes();
        // Java bytes are signed, so each byte is masked with & 0xff. Otherwise 0xFF becomes -1 and
        // the shift gives a negative number. Bytes FF and D8 give 0xFF<<8 | 0xD8 = 0xFFD8, the
        // JPEG start-of-image marker.
        assertEquals(0xFFD8, (served[0] & 0xff) << 8 | served[1] & 0xff);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(served));
        return image.getWidth() + "x" + image.getHeight();
    }

    @Test
    public void theProfileIsFilledFromTheMember() {
        ProfileView p = profile("ionpopescu", "Parola123", "Ion");
        // The four fields are joined into one string, so a failing assert shows all of them. The
        // birth date keeps its unpadded month, "5".
        assertEquals("Popescu ion.popescu@example.md 1988-5-14 069123456", text(p, R.id.lastnameEdit) + " "
                + text(p, R.id.emailEdit) + " " + text(p, R.id.birthdateEdit) + " " + text(p, R.id.phonenumberEdit));
        assertEquals("Chișinău", text(p, R.id.locationEdit));

        LinearLayout cats = find(p, R.id.profileCatsContainer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < cats.getChildCount(); i++) {
            CheckBox check = cats.getChildAt(i).findViewById(R.id.catCheck);
            // Each category becomes its checkbox's text plus " +" when checked or " -" when not.
            rows.add(check.getText() + (check.isChecked() ? " +" : " -"));
        }
        assertEquals(List.of("Restaurante +", "Frumusețe și sănătate -", "Sport +", "Divertisment -"), rows);
        // the member's photo (the stand-in's 160x100 image), not the 320x160 placeholder
        ImageView photo = find(p, R.id.profilePhoto);
        // The photo loads after the text fields, hence the wait.
        waitFor(() -> "160x100".equals(size(photo.getDrawable())));
    }

    @Test
    public void saveSendsTheChangedFieldsAndCategories() throws Exception {
        String user = newMember(true);
        ProfileView p = profile(user, "Parola1", "Ana");
        type(p, R.id.firstnameEdit, "Elena");
        type(p, R.id.phonenumberEdit, "068000111");
        type(p, R.id.locationEdit, "Orhei");
        LinearLayout cats = find(p, R.id.profileCatsContainer);
        // Clicking a category row toggles its checkbox. After toggling the first and fourth rows,
        // the stored ids are 12 and 15.
        cats.getChildAt(0).performClick();
        cats.getChildAt(3).performClick();
        click(p, R.id.registerSaveBtn);

        alert("Profilul a fost salvat.");
        JsonNode m = server.member(user);
        // The typed "Orhei" is stored as city id 3. The password fields were left empty, so the
        // stored password stays Parola1. m.get("city") prints its number node directly.
        assertEquals("Elena 068000111 3 Parola1", m.get("first_name").asText() + " " + m.get("phone").asText() + " " + m.get("city") + " " + m.get("password").asText());
        List<Integer> categories = new ArrayList<>();
        m.get("categories").forEach(c -> categories.add(c.asInt()));
        // Sorting leaves the order in which the categories were sent out of the check.
        categories.sort(null);
        assertEquals(List.of(12, 15), categories);
        // No photo was chosen, so no file id is stored.
        assertFalse(m.has("fid"));
    }

    @Test
    public void aGalleryPhotoIsShrunkShownUploadedAndSaved() throws Exception {
        String user = newMember(true);
        ProfileView p = profile(user, "Parola1", "Ana");
        Intent pick = choosePhoto(p, AlertDialog.BUTTON_POSITIVE);
        // The gallery choice asks for any image through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());

        Uri chosen = Uri.parse("content://com.example.gallery/photos/7");
        // The stream must be registered before the result is delivered, because the app reads the
        // chosen URI when it handles the result.
        shadowOf(main.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream(jpeg()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        ImageView photo = find(p, R.id.profilePhoto);
        // 800x600 is halved on each side, to 400x300.
        waitFor(() -> "400x300".equals(size(photo.getDrawable())));

        ImageView drawerPicture = main.findViewById(R.id.profilePicture);
        // The drawer's picture stays empty until the profile is saved, and it fills in only after
        // the save below.
        assertEquals(null, drawerPicture.getDrawable());
        assertEquals("400x300", saveAndGetUploadedSize(p, user));
        waitFor(drawerPicture::getDrawable);
    }

    @Test
    public void aCameraPhotoIsTurnedUprightShrunkAndUploaded() throws Exception {
        String user = newMember(true);
        ProfileView p = profile(user, "Parola1", "Ana");
        Intent capture = choosePhoto(p, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

        // the camera writes an 800x600 picture taken with the phone turned (EXIF: rotate 90)
        File shot = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(shot.toPath(), jpeg());
        ExifInterface exif = new ExifInterface(shot.getAbsolutePath());
        // With ORIENTATION_ROTATE_90 the app must turn the picture: 800x600 becomes 600x800, and
        // halving gives 300x400.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The data intent is null, as when the camera has written only to the EXTRA_OUTPUT file.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

        ImageView photo = find(p, R.id.profilePhoto);
        waitFor(() -> "300x400".equals(size(photo.getDrawable())));
        // The app deletes the camera file once it has read it.
        assertFalse(shot.exists());
        assertEquals("300x400", saveAndGetUploadedSize(p, user));
    }

    @Test
    public void unequalPasswordsAreRefused() throws Exception {
        String user = newMember(true);
        ProfileView p = profile(user, "Parola1", "Ana");
        // The two passwords differ, so the save must be refused before anything is stored.
        type(p, R.id.passwdEdit, "Parola2");
        type(p, R.id.passwdconfirmEdit, "Parola3");
        click(p, R.id.registerSaveBtn);

        alert("Parolele nu coincid.");
        // Neither the server's stored password nor the one the app keeps has changed.
        assertEquals("Parola1", server.member(user).get("password").asText());
        assertEquals("Parola1", Mclub.getPassword());
    }
}
