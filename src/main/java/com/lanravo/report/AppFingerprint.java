/*
 * Builds an encrypted token that ties a payload to the installed APK's contents and its signing
 * certificate. On the first call, buildToken opens the app's own APK, takes two CRC strings from
 * computeEntryCrcs and a certificate hash from getCertificateFingerprint, hashes each combination
 * into a v0 (SHA-1 hex) and a v1 (SHA-256 Base64) fingerprint, and caches both in static fields.
 * Every call then joins the chosen fingerprint, the current time in seconds and the payload with
 * dots, and encrypts the result with AesCodec.encryptCbc. The key comes from selectKey, which maps
 * the environment name stored in LanravoPreferences. Most failures end in an empty string, not an
 * exception.
 */
package com.lanravo.report;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.ContraUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import kotlin.text.Regex;

public class AppFingerprint {
    /**
     * Both caches are set together in buildToken, and null means not yet computed; they are never
     * reset, so the APK is read at most once per successful first run in a process.
     */
    private static String fingerprintV0 = null;
    private static String fingerprintV1 = null;
    /**
     * The prefixes put the token version at the start of each fingerprint, so a reader of the
     * token can tell which hash scheme follows.
     */
    private static final String PREFIX_V0 = "$android$v0$";
    private static final String PREFIX_V1 = "$android$v1$";
    public static final String LOG_TAG = "FINGERPRINT";

    /**
     * The plaintext has the form "<fingerprint>.<seconds>.<payload>", e.g.
     * "$android$v1$<hash>.<seconds>.{...}". The payload is appended as given, so any dots it
     * contains are not escaped here. The result is "" if the package or APK can't be read, or if
     * encryptCbc fails.
     */
    public static String buildToken(Context context, String jsonPayloadEscaped, boolean shouldUseLatestVersion) {
        try {
            // One null check covers both caches because they are always assigned together below.
            if (fingerprintV0 == null) {
                PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                // publicSourceDir is the path of the installed APK, opened here as a zip archive.
                ZipFile zipFile = new ZipFile(pinfo.applicationInfo.publicSourceDir);
                // index 0 holds the CRC string for v0, 1 the CRC string for v1
                String[] crcs = computeEntryCrcs(zipFile, false);
                String certificateFingerprint = getCertificateFingerprint(zipFile);
                // compute v0 token
                String fingerprintPreHash = crcs[0] + certificateFingerprint;
                // compute v1 token
                String fingerprintV1PreHash = crcs[1] + certificateFingerprint;

                // The archive is closed before hashing; if either helper failed, its part is empty
                // and the hash covers only what remains, so the fingerprint still has its full
                // length.
                zipFile.close();
                // sha1Hex gives 40 lowercase hex characters; sha256Base64 gives 44 Base64
                // characters.
                fingerprintV0 = PREFIX_V0 + sha1Hex(fingerprintPreHash.getBytes());
                fingerprintV1 = PREFIX_V1 + sha256Base64(fingerprintV1PreHash.getBytes());
            }

            // Dividing by 1000 truncates milliseconds to whole Unix seconds.
            String token = (shouldUseLatestVersion ? fingerprintV1 : fingerprintV0) + "." + (System.currentTimeMillis() / 1000) + "." + jsonPayloadEscaped;
            // The key is chosen on every call, so a change of environment takes effect on the next
            // token while the cached fingerprints stay.
            byte[] key = selectKey();
            return new AesCodec().encryptCbc(token, key);
        } catch (PackageManager.NameNotFoundException | IOException e) {
            return "";
        }
    }

    /**
     * Returns the unwrapped Base64 of the SHA-256 digest, or "" after printing the stack trace if
     * the digest can't be created.
     */
    private static String sha256Base64(byte[] source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            digest.update(source);
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Production, Staging and Development each map to their own key; StagingSandbox,
     * DevelopmentSandbox and any other name get the sandbox key. A null name makes the string
     * switch throw NullPointerException, which buildToken does not catch.
     */
    private static byte[] selectKey() {
        String env = LanravoPreferences.instance().getEnvironmentName();
        switch (env) {
            case "StagingSandbox":
                return KeyTable.sandboxKey();
            case "Production":
                return KeyTable.productionKey();
            case "DevelopmentSandbox":
                return KeyTable.sandboxKey();
            case "Staging":
                return KeyTable.stagingKey();
            case "Development":
                return KeyTable.developmentKey();
            default:
                return KeyTable.sandboxKey();
        }
    }

    /**
     * Returns {v0, v1}. v0 joins the decimal CRCs of files whose names contain "assets/" or ".dex"
     * with "-". v1 concatenates 8-digit hex CRCs, with no separator, of files matching "assets/",
     * ".dex" or "res/xml/". Example: "assets/a.txt" with CRC 255 and "classes.dex" with CRC 4096
     * give {"255-4096", "000000ff00001000"}. Any exception gives {"", ""}.
     */
    private static String[] computeEntryCrcs(ZipFile zipFile, Boolean debug) {

        try {

            Comparator<ZipEntry> entryComparator =
                    (ZipEntry lhs, ZipEntry rhs) -> lhs.getName().compareTo(rhs.getName());

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            ArrayList<ZipEntry> entryList = new ArrayList<>();
            while (entries.hasMoreElements()) {
                entryList.add(entries.nextElement());
            }
            // Sorting by name makes both strings independent of the order of entries inside the
            // archive, so the same contents always give the same result.
            Collections.sort(entryList, entryComparator);

            // containsMatchIn finds the pattern anywhere in the name; the escaped dot makes ".dex"
            // literal, matching the contains test used for v0.
            Regex fingerprintV1Regex = new Regex("assets/|\\.dex|res/xml/");

            // first keeps a leading dash out of v0: the first CRC goes in bare, and every later
            // one is prefixed with "-".
            boolean first = true;
            StringBuilder combinedCrcs = new StringBuilder();
            StringBuilder v1HashBuilder = new StringBuilder();
            for (ZipEntry entry : entryList) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }

                if (name.contains("assets/") || name.contains(".dex")) {
                    long crc = entry.getCrc();
                    // debug logs only the entries that feed v0.
                    if (debug) {
                        ContraUtils.log(LOG_TAG, "d", "File: " + entry.getName() + "-" + entry.getCrc());
                    }
                    if (first) {
                        combinedCrcs.append(crc);
                        first = false;
                    } else {
                        combinedCrcs.append("-").append(crc);
                    }
                }
                if (fingerprintV1Regex.containsMatchIn(name)) {
                    v1HashBuilder.append(String.format("%08x", entry.getCrc()));
                }
            }
            return new String[]{combinedCrcs.toString(), v1HashBuilder.toString()};
        } catch (Exception exception) {
            ContraUtils.log(LOG_TAG, "d", "Could not open file at: " + zipFile);
            return new String[]{"", ""};
        }
    }

    /**
     * Looks only for META-INF/CERT.DSA, then META-INF/CERT.RSA. If neither entry exists, or
     * parsing fails, the result is "". Otherwise it returns sha1Hex of the SHA-1 of the
     * certificate's encoded public key, so the public key is hashed twice.
     */
    private static String getCertificateFingerprint(ZipFile apkFile) {
        InputStream inStream = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            ZipEntry zipEntry = apkFile.getEntry("META-INF/CERT.DSA");
            if (null == zipEntry) {
                zipEntry = apkFile.getEntry("META-INF/CERT.RSA");
            }
            if (null == zipEntry) {
                // No RSA/DSA certificate.
                return "";
            }
            inStream = apkFile.getInputStream(zipEntry);
            X509Certificate x509Certificate = (X509Certificate) cf.generateCertificate(inStream);

            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] publicKey = digest.digest(x509Certificate.getPublicKey().getEncoded());

            return sha1Hex(publicKey);
        } catch (Exception e) {
            ContraUtils.log("Fingerprint", "e", e, "Could not get certificate");
        } finally {
            if (null != inStream) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    ContraUtils.log("Fingerprint", "e", e, "Could not close stream");
                }
            }
        }
        // Reached only after an exception was caught and logged above.
        return "";
    }


    /**
     * Adding 0x100 forces three hex digits and substring(1) keeps the last two, so leading zeros
     * survive: byte 0x0A gives 266, "10a", then "0a", and byte -1 gives 255 + 256 = 511, "1ff",
     * then "ff".
     */
    private static String sha1Hex(byte[] source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            digest.update(source);
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toString((0xFF & aMessageDigest) + 0x100, 16).substring(1);
                hexString.append(h);
            }
            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Each method builds and returns a new 32-byte array, the AES-256 key length that encryptCbc
     * accepts, so a caller writing to the result can't change later keys.
     */
    private static class KeyTable {
        static byte[] sandboxKey() {
            byte[] rawKey = new byte[32];

            // The loop visits each index once and the switch assigns that index, so changing a key
            // byte means editing its matching case.
            for (int i = 0; i < rawKey.length; i++) {
                switch (i) {
                    case 0:
                        rawKey[0] = (byte) 0;
                        break;
                    case 1:
                        rawKey[1] = (byte) 0;
                        break;
                    case 2:
                        rawKey[2] = (byte) 0;
                        break;
                    case 3:
                        rawKey[3] = (byte) 0;
                        break;
                    case 4:
                        rawKey[4] = (byte) 0;
                        break;
                    case 5:
                        rawKey[5] = (byte) 0;
                        break;
                    case 6:
                        rawKey[6] = (byte) 0;
                        break;
                    case 7:
                        rawKey[7] = (byte) 0;
                        break;
                    case 8:
                        rawKey[8] = (byte) 0;
                        break;
                    case 9:
                        rawKey[9] = (byte) 0;
                        break;
                    case 10:
                        rawKey[10] = (byte) 0;
                        break;
                    case 11:
                        rawKey[11] = (byte) 0;
                        break;
                    case 12:
                        rawKey[12] = (byte) 0;
                        break;
                    case 13:
                        rawKey[13] = (byte) 0;
                        break;
                    case 14:
                        rawKey[14] = (byte) 0;
                        break;
                    case 15:
                        rawKey[15] = (byte) 0;
                        break;
                    case 16:
                        rawKey[16] = (byte) 0;
                        break;
                    case 17:
                        rawKey[17] = (byte) 0;
                        break;
                    case 18:
                        rawKey[18] = (byte) 0;
                        break;
                    case 19:
                        rawKey[19] = (byte) 0;
                        break;
                    case 20:
                        rawKey[20] = (byte) 0;
                        break;
                    case 21:
                        rawKey[21] = (byte) 0;
                        break;
                    case 22:
                        rawKey[22] = (byte) 0;
                        break;
                    case 23:
                        rawKey[23] = (byte) 0;
                        break;
                    case 24:
                        rawKey[24] = (byte) 0;
                        break;
                    case 25:
                        rawKey[25] = (byte) 0;
                        break;
                    case 26:
                        rawKey[26] = (byte) 0;
                        break;
                    case 27:
                        rawKey[27] = (byte) 0;
                        break;
                    case 28:
                        rawKey[28] = (byte) 0;
                        break;
                    case 29:
                        rawKey[29] = (byte) 0;
                        break;
                    case 30:
                        rawKey[30] = (byte) 0;
                        break;
                    case 31:
                        rawKey[31] = (byte) 0;
                        break;
                }
            }
            return rawKey;
        }

        static byte[] productionKey() {
            byte[] rawKey = new byte[32];

            for (int i = 0; i < rawKey.length; i++) {
                switch (i) {
                    case 0:
                        rawKey[0] = (byte) 0;
                        break;
                    case 1:
                        rawKey[1] = (byte) 0;
                        break;
                    case 2:
                        rawKey[2] = (byte) 0;
                        break;
                    case 3:
                        rawKey[3] = (byte) 0;
                        break;
                    case 4:
                        rawKey[4] = (byte) 0;
                        break;
                    case 5:
                        rawKey[5] = (byte) 0;
                        break;
                    case 6:
                        rawKey[6] = (byte) 0;
                        break;
                    case 7:
                        rawKey[7] = (byte) 0;
                        break;
                    case 8:
                        rawKey[8] = (byte) 0;
                        break;
                    case 9:
                        rawKey[9] = (byte) 0;
                        break;
                    case 10:
                        rawKey[10] = (byte) 0;
                        break;
                    case 11:
                        rawKey[11] = (byte) 0;
                        break;
                    case 12:
                        rawKey[12] = (byte) 0;
                        break;
                    case 13:
                        rawKey[13] = (byte) 0;
                        break;
                    case 14:
                        rawKey[14] = (byte) 0;
                        break;
                    case 15:
                        rawKey[15] = (byte) 0;
                        break;
                    case 16:
                        rawKey[16] = (byte) 0;
                        break;
                    case 17:
                        rawKey[17] = (byte) 0;
                        break;
                    case 18:
                        rawKey[18] = (byte) 0;
                        break;
                    case 19:
                        rawKey[19] = (byte) 0;
                        break;
                    case 20:
                        rawKey[20] = (byte) 0;
                        break;
                    case 21:
                        rawKey[21] = (byte) 0;
                        break;
                    case 22:
                        rawKey[22] = (byte) 0;
                        break;
                    case 23:
                        rawKey[23] = (byte) 0;
                        break;
                    case 24:
                        rawKey[24] = (byte) 0;
                        break;
                    case 25:
                        rawKey[25] = (byte) 0;
                        break;
                    case 26:
                        rawKey[26] = (byte) 0;
                        break;
                    case 27:
                        rawKey[27] = (byte) 0;
                        break;
                    case 28:
                        rawKey[28] = (byte) 0;
                        break;
                    case 29:
                        rawKey[29] = (byte) 0;
                        break;
                    case 30:
                        rawKey[30] = (byte) 0;
                        break;
                    case 31:
                        rawKey[31] = (byte) 0;
                        break;
                }
            }
            return rawKey;
        }

        static byte[] developmentKey() {
            byte[] rawKey = new byte[32];

            for (int i = 0; i < rawKey.length; i++) {
                switch (i) {
                    case 0:
                        rawKey[0] = (byte) 0;
                        break;
                    case 1:
                        rawKey[1] = (byte) 0;
                        break;
                    case 2:
                        rawKey[2] = (byte) 0;
                        break;
                    case 3:
                        rawKey[3] = (byte) 0;
                        break;
                    case 4:
                        rawKey[4] = (byte) 0;
                        break;
                    case 5:
                        rawKey[5] = (byte) 0;
                        break;
                    case 6:
                        rawKey[6] = (byte) 0;
                        break;
                    case 7:
                        rawKey[7] = (byte) 0;
                        break;
                    case 8:
                        rawKey[8] = (byte) 0;
                        break;
                    case 9:
                        rawKey[9] = (byte) 0;
                        break;
                    case 10:
                        rawKey[10] = (byte) 0;
                        break;
                    case 11:
                        rawKey[11] = (byte) 0;
                        break;
                    case 12:
                        rawKey[12] = (byte) 0;
                        break;
                    case 13:
                        rawKey[13] = (byte) 0;
                        break;
                    case 14:
                        rawKey[14] = (byte) 0;
                        break;
                    case 15:
                        rawKey[15] = (byte) 0;
                        break;
                    case 16:
                        rawKey[16] = (byte) 0;
                        break;
                    case 17:
                        rawKey[17] = (byte) 0;
                        break;
                    case 18:
                        rawKey[18] = (byte) 0;
                        break;
                    case 19:
                        rawKey[19] = (byte) 0;
                        break;
                    case 20:
                        rawKey[20] = (byte) 0;
                        break;
                    case 21:
                        rawKey[21] = (byte) 0;
                        break;
                    case 22:
                        rawKey[22] = (byte) 0;
                        break;
                    case 23:
                        rawKey[23] = (byte) 0;
                        break;
                    case 24:
                        rawKey[24] = (byte) 0;
                        break;
                    case 25:
                        rawKey[25] = (byte) 0;
                        break;
                    case 26:
                        rawKey[26] = (byte) 0;
                        break;
                    case 27:
                        rawKey[27] = (byte) 0;
                        break;
                    case 28:
                        rawKey[28] = (byte) 0;
                        break;
                    case 29:
                        rawKey[29] = (byte) 0;
                        break;
                    case 30:
                        rawKey[30] = (byte) 0;
                        break;
                    case 31:
                        rawKey[31] = (byte) 0;
                        break;
                }
            }
            return rawKey;
        }

        static byte[] stagingKey() {
            byte[] rawKey = new byte[32];

            for (int i = 0; i < rawKey.length; i++) {
                switch (i) {
                    case 0:
                        rawKey[0] = (byte) 0;
                        break;
                    case 1:
                        rawKey[1] = (byte) 0;
                        break;
                    case 2:
                        rawKey[2] = (byte) 0;
                        break;
                    case 3:
                        rawKey[3] = (byte) 0;
                        break;
                    case 4:
                        rawKey[4] = (byte) 0;
                        break;
                    case 5:
                        rawKey[5] = (byte) 0;
                        break;
                    case 6:
                        rawKey[6] = (byte) 0;
                        break;
                    case 7:
                        rawKey[7] = (byte) 0;
                        break;
                    case 8:
                        rawKey[8] = (byte) 0;
                        break;
                    case 9:
                        rawKey[9] = (byte) 0;
                        break;
                    case 10:
                        rawKey[10] = (byte) 0;
                        break;
                    case 11:
                        rawKey[11] = (byte) 0;
                        break;
                    case 12:
                        rawKey[12] = (byte) 0;
                        break;
                    case 13:
                        rawKey[13] = (byte) 0;
                        break;
                    case 14:
                        rawKey[14] = (byte) 0;
                        break;
                    case 15:
                        rawKey[15] = (byte) 0;
                        break;
                    case 16:
                        rawKey[16] = (byte) 0;
                        break;
                    case 17:
                        rawKey[17] = (byte) 0;
                        break;
                    case 18:
                        rawKey[18] = (byte) 0;
                        break;
                    case 19:
                        rawKey[19] = (byte) 0;
                        break;
                    case 20:
                        rawKey[20] = (byte) 0;
                        break;
                    case 21:
                        rawKey[21] = (byte) 0;
                        break;
                    case 22:
                        rawKey[22] = (byte) 0;
                        break;
                    case 23:
                        rawKey[23] = (byte) 0;
                        break;
                    case 24:
                        rawKey[24] = (byte) 0;
                        break;
                    case 25:
                        rawKey[25] = (byte) 0;
                        break;
                    case 26:
                        rawKey[26] = (byte) 0;
                        break;
                    case 27:
                        rawKey[27] = (byte) 0;
                        break;
                    case 28:
                        rawKey[28] = (byte) 0;
                        break;
                    case 29:
                        rawKey[29] = (byte) 0;
                        break;
                    case 30:
                        rawKey[30] = (byte) 0;
                        break;
                    case 31:
                        rawKey[31] = (byte) 0;
                        break;
                }
            }
            return rawKey;
        }
    }
}
