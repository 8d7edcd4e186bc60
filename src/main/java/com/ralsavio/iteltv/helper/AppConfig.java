/*
 * Holds app-wide static state and helpers: endpoint URLs assembled once at class load from
 * metaUrl, an advertisement rotation driven by nextAd over the shared ads, currentAdId and
 * currentAd fields, and stateless utilities for bitmaps, Blowfish encryption, version comparison,
 * number formatting and alert dialogs. nextAd returns null until ads has entries, so callers fill
 * ads before asking for an ad.
 */
package com.ralsavio.iteltv.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralsavio.iteltv.model.Advertisement;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class AppConfig {
    public static String baseUrl = "http://portal.example";

    public static String supportEmail = "noreply@mail.example";
    public static String emailPassword = "EMAIL_PASSWORD";

    /**
     * companyParam and companyId are separate literals for the same id, so changing one leaves the
     * other, and every URL built with companyParam, unchanged.
     */
    public static String companyParam = "&company_id=20";
    public static String companyId = "20";
    /**
     * Taken from the JVM system property iteltv.metaUrl when it is set; the API path is appended
     * directly, so the value needs a trailing slash.
     */
    public static String metaUrl = System.getProperty("iteltv.metaUrl", "https://service.example/meta/");

    /**
     * Statics initialize once in declaration order, so apiUrl and every URL below capture metaUrl
     * at class load; assigning metaUrl later changes none of them.
     */
    public static String apiUrl = metaUrl + "index.php/api/";
    /**
     * Endpoints open their query with the placeholder pair 1=1 and, when companyParam is added,
     * end with &, so callers append key=value pairs directly; saveStreamPointsUrl,
     * topupRequestUrl, adsUrl and viewerAdLogUrl have neither the company id nor the trailing &.
     */
    public static String pointUrl = apiUrl + "getPoint?1=1" + companyParam + "&";
    public static String allCategoryUrl = apiUrl + "allCategory_List?1=1" + companyParam + "&";
    public static String streamUrl = apiUrl + "getStreamUrlFromServer?1=1" + companyParam + "&";
    public static String companyInfoUrl = apiUrl + "companyinfo?1=1company_id=20" + companyParam + "&";
    public static String validateTokenUrl = apiUrl + "getValidateToken?1=1" + companyParam + "&";
    public static String subCategoryListUrl = apiUrl + "SubCategoryList?1=1" + companyParam + "&";
    public static String channelDetailUrl = apiUrl + "getChannelDetail?1=1" + companyParam + "&";
    public static String channelListUrl = apiUrl + "getChannelList?1=1" + companyParam + "&";
    public static String homeUrl = apiUrl + "home?1=1" + companyParam + "&";
    public static String homeNewUrl = apiUrl + "home_new?1=1" + companyParam + "&";
    public static String favouriteChannelsUrl = apiUrl + "getFavouriteChannel?1=1" + companyParam + "&";

    public static String channelUserDataUrl = apiUrl + "getChannelUserData?1=1" + companyParam + "&";
    public static String favouriteChannelUrl = apiUrl + "favouriteChannel?1=1" + companyParam + "&";
    public static String likeChannelUrl = apiUrl + "likechannel?1=1" + companyParam + "&";
    public static String unlikeChannelUrl = apiUrl + "unlikechannel?1=1" + companyParam + "&";
    public static String setTotalViewsUrl = apiUrl + "settotalviewschannels?1=1" + companyParam + "&";

    public static String getFriendsNumberUrl = apiUrl + "GetFriendsNumber?1=1" + companyParam + "&";
    public static String friendsNumberUrl = apiUrl + "FriendsNumber?1=1" + companyParam + "&";

    public static String loginUrl = apiUrl + "Login?1=1" + companyParam + "&";
    public static String saveReferralPointsUrl = apiUrl + "saveRefferalPoints?1=1" + companyParam + "&";
    public static String saveStreamPointsUrl = apiUrl + "saveStreamPoints?1=1";
    public static String topupRequestUrl = apiUrl + "topup_request?1=1";
    public static String viewerBalanceHistoryUrl = apiUrl + "viewer_balance_history?1=1" + companyParam + "&";

    public static String getPasswordUrl = apiUrl + "getPassword?1=1" + companyParam + "&";
    public static String emailVerificationUrl = apiUrl + "getEmailVerification?1=1" + companyParam + "&";
    public static String verifyPhoneUrl = apiUrl + "verifyphone?1=1" + companyParam + "&";
    public static String signUpUrl = apiUrl + "sign_up?1=1" + companyParam + "&";

    public static ArrayList<Advertisement> ads = new ArrayList<>();
    public static String currentAdId = "";
    public static Advertisement currentAd;
    public static int adIndex = 0;

    public static String adsUrl = apiUrl + "getAds?1=1";
    public static String viewerAdLogUrl = apiUrl + "viewer_ad_log?1=1";
    public static JSONObject cachedJson;

    /**
     * The first call takes ads[0]. Later calls find the current id, step one forward (wrapping to
     * index 0 at the end) and keep stepping while the chosen ad's total play count has reached its
     * max play count. Because currentAdId is updated before the loop goes on, the next index
     * matches again. With A, B, C, current A and B used up, i=0 picks B and i=1 picks C, stopping
     * if C is under its limit. A wrap at the last index ends the loop on ads[0] whatever its
     * counts. An empty list or an unmatched id leaves currentAd as it was.
     */
    public static Advertisement nextAd() {

        if (ads.size() > 0) {
            if (currentAdId.equalsIgnoreCase("")) {
                currentAdId = ads.get(0).getId();
                currentAd = ads.get(0);
            } else {
                for (int i = 0; i < ads.size(); i++) {
                    if (ads.get(i).getId().equalsIgnoreCase(currentAdId)) {
                        if (ads.size() == 1) {
                            currentAdId = ads.get(0).getId();
                            currentAd = ads.get(0);
                        } else if (ads.size() == i + 1) {
                            currentAdId = ads.get(0).getId();
                            currentAd = ads.get(0);
                        } else {
                            currentAdId = ads.get(i + 1).getId();
                            currentAd = ads.get(i + 1);
                        }
                        if (Integer.parseInt(currentAd.getTotalPlayCount()) < Integer.parseInt(currentAd.getMaxPlayCount())) {
                            break;
                        }
                    }
                }
            }
        }

        return currentAd;
    }

    public static boolean sessionActive = false;

    /**
     * Returns null when the file can't be opened, since FileNotFoundException is an IOException,
     * or when BitmapFactory cannot decode its bytes.
     */
    public static Bitmap loadBitmap(String dir, String fileName) {
        Bitmap b = null;

        FileInputStream fis;
        try {
            File f = new File(dir, fileName);
            fis = new FileInputStream(f);
            b = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Uses the provider's default Blowfish transformation and the platform default charset for
     * both key and text, so decryptBlowfish recovers the string only with the same key string and
     * charset.
     */
    public static byte[] encryptBlowfish(String key, String to_encrypt) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec key_spec = new SecretKeySpec(key.getBytes(), "Blowfish");

        Cipher cipher = Cipher.getInstance("Blowfish");

        cipher.init(Cipher.ENCRYPT_MODE, key_spec);

        return cipher.doFinal(to_encrypt.getBytes());

    }

    public static String decryptBlowfish(String key, byte[] to_decrypt) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

        SecretKeySpec key_spec = new SecretKeySpec(key.getBytes(), "Blowfish");

        Cipher cipher = Cipher.getInstance("Blowfish");

        cipher.init(Cipher.DECRYPT_MODE, key_spec);

        return new String(cipher.doFinal(to_decrypt));

    }

    /** Whether the dotted version is above the other, part by part: "1.10" is above "1.9" and "1.0.1" above "1.0". */
    public static boolean isNewerVersion(String version, String than) {
        // Missing trailing parts count as 0, so "1.0" against "1" is equal and gives false; a
        // non-numeric part such as "1.0-beta" throws NumberFormatException.
        String[] a = version.split("\\."), b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0, y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) return x > y;
        }
        return false;
    }

    /**
     * Values under 1000, including every negative one, come back unscaled through String.valueOf,
     * so 999 gives "999.0". Larger values are divided and shown with two decimals in the default
     * locale: 1500 gives "1.50K" and 2345678 gives "2.35M".
     */
    public static String formatCompact(double d) {

        return d < 1000 ? String.valueOf(d) :


                d < 1000000 ? String.format("%.2f", (d / 1000)) + "K" :


                        d < 1000000000 ? String.format("%.2f", (d / 1000000)) + "M" :


                                d < 1000000000000L ? String.format("%.2f", (d / 1000000000)) + "B" :

                                        String.format("%.2f", (d / 1000000000000L)) + "T";

    }

    /**
     * Always uses US grouping whatever the device locale, e.g. 1234567.891 gives "1,234,567.891";
     * the default format keeps at most three fraction digits.
     */
    public static String formatNumber(double number) {

        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);

        return formatter.format(number);
    }

    /**
     * The OK listener can stay empty because an AlertDialog button already dismisses the dialog;
     * the context must be one that can show a window, such as an Activity.
     */
    public static void showAlert(String title, String message, final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set title
        alertDialogBuilder.setTitle(title);

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        alertDialogBuilder.show();
    }

}
