/*
 * Gives typed access to the program's records. Each topic is mapped to a named section of a
 * Settings object, and most getters take a default that is used when the line is missing. The
 * setters only change the Settings object; writing it out is left to saveChanges. Some answers
 * come from outside that object: the lab tag file, the offline mirror folder, and the data set
 * versions, which the static method reads from the application settings file itself. Lesson
 * archives are unpacked into the lessons folder.
 */
package ipas.crew;

import ipas.Constants;
import ipas.settings.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import drasanor.py3dtools.utils.KeyCode3D;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;

/**
 * Keeps the program's records in the settings file (lib/settings/settings.txt, made from
 * init.txt on the first run): preferences, registration, e-mail use, launches, the school
 * account, plug-ins and recent paths. It answers from the stored values only.
 */
public class Clerk {
    /**
     * Section names in the settings file; the keys inside each section are given by the methods
     * below.
     */
    private static String PREFERENCES = "Preferences";
    private static String REGISTRATION = "Registration";
    private static String EMAIL = "EMail";
    private static String ANALYZERS = "Analyzers";
    private static String RECENT_PATHS = "Recent Paths";
    private static String LAUNCH = "Launch";
    private static String ONLINE = "Online";
    private static String FTP = "FTP";
    private static String ACCOUNTS = "Accounts";
    private static String ASSIGNMENTS = "Assignment Downloads";
    private static String PLUGINS = "PlugIns";
    private static String DATA_SETS = "DataSets";

    private Settings settings;

    public Clerk(Settings settings) {
        this.settings = settings;
    }

    public Settings getSettings() { return settings; }

    /**
     * No setter in this class calls this, so changes stay in memory until a caller asks for a
     * save.
     */
    public void saveChanges() { settings.trySave(); }

    // Preferences
    public boolean getPreference(String key, boolean defValue) { return settings.getBoolLine(PREFERENCES, key, defValue); }
    public int getPreference(String key, int defValue) { return settings.getIntLine(PREFERENCES, key, defValue); }
    public void setPreference(String key, boolean value) { settings.setBoolLine(PREFERENCES, key, value); }
    public void setPreference(String key, int value) { settings.setIntLine(PREFERENCES, key, value); }

    public int getAnalyzerValue(String key, int defValue) { return settings.getIntLine(ANALYZERS, key, defValue); }

    public String getRecentPath(String key, String defValue) { return settings.getLine(RECENT_PATHS, key, defValue); }
    public void setRecentPath(String key, String path) { settings.setLine(RECENT_PATHS, key, path); }

    // Registration
    public String getRegistrationField(String key, String defValue) { return settings.getLine(REGISTRATION, key, defValue); }
    public boolean getRegistrationField(String key, boolean defValue) { return settings.getBoolLine(REGISTRATION, key, defValue); }
    public void setRegistrationField(String key, String value) { settings.setLine(REGISTRATION, key, value); }
    public void setRegistrationField(String key, boolean value) { settings.setBoolLine(REGISTRATION, key, value); }
    /** True once a registration mail was sent. */
    public boolean isRegistered() { return settings.getBoolLine(REGISTRATION, "Registered", false); }
    public void setRegistered() { settings.setBoolLine(REGISTRATION, "Registered", true); }

    // E-mail use
    public String getEMailField(String key, String defValue) { return settings.getLine(EMAIL, key, defValue); }
    public void setEMailField(String key, String value) { settings.setLine(EMAIL, key, value); }
    /** @return the time after which mail is refused, 0 for never */
    public long getEMailExpiration() { return settings.getLongLine(EMAIL, "Expiration", 0); }
    /** @return the end of the current mailing period */
    public Timestamp getEMailTimer() { return settings.getTimeStampLine(EMAIL, "Timer", new Timestamp(0)); }
    /** Starts a new mailing period of TOTAL_EMAIL_TIME_LIMIT hours. */
    public void setEMailTimer() {
        // The period ends at the current time plus the hour limit converted to milliseconds.
        settings.setTimeStampLine(EMAIL, "Timer", new Timestamp(System.currentTimeMillis()
            + Constants.TOTAL_EMAIL_TIME_LIMIT * Constants.MILLIS_PER_HOUR));
    }
    public void resetEMailCounter() { settings.setIntLine(EMAIL, "Count", 0); }
    /**
     * Read, add one, write back. A missing count reads as 0, so the first call stores 1.
     */
    public void incrementEMailCounter() { settings.setIntLine(EMAIL, "Count", settings.getIntLine(EMAIL, "Count", 0) + 1); }
    /**
     * Reaching the limit already counts as exceeded, because the test is >= and not >.
     */
    public boolean isEMailUseExceeded() { return settings.getIntLine(EMAIL, "Count", 0) >= Constants.TOTAL_EMAIL_COUNT_LIMIT; }

    // Launches
    public void setLaunchTime() { settings.setTimeStampLine(LAUNCH, "Time", new Timestamp(System.currentTimeMillis())); }
    public Timestamp getLaunchTime() { return settings.getTimeStampLine(LAUNCH, "Time", new Timestamp(0)); }
    public void clearLaunchTime() { settings.removeLine(LAUNCH, "Time"); }
    public void setLaunchRedirection(String value) { settings.setLine(LAUNCH, "Redirection", value); }
    /** The stored redirection (INITIAL when none), compared without regard to case. */
    public boolean isLaunchRedirection(String value) { return settings.getLine(LAUNCH, "Redirection", "INITIAL").equalsIgnoreCase(value); }
    /**
     * The run count lives in the Preferences section, not in the Launch section.
     */
    public boolean hasRunAtLeastOnce() { return settings.getIntLine(PREFERENCES, "RunCount", 0) > 0; }
    public void incrementRunCounter() { settings.setIntLine(PREFERENCES, "RunCount", settings.getIntLine(PREFERENCES, "RunCount", 0) + 1); }

    // Edition
    private String getProdCode() { return settings.getLine("Licensing", "SNPrefix", ""); }
    /**
     * This is a substring test: the prefix matches if it occurs anywhere inside the constant. The
     * length check is needed because indexOf of an empty string returns 0, which would make a
     * missing prefix match.
     */
    public boolean isOperatingAsPPT() { return getProdCode().length() > 0 && Constants.PPT_PROD_CODE.indexOf(getProdCode()) != -1; }
    public boolean isBeta() { return Constants.BETA_BUILD > 0; }
    public String getApplicationName() {
        String code = getProdCode();
        // The teacher codes are tested first, so a prefix found in both the teacher and student
        // constants gives the teacher name.
        if (code.length() > 0 && Constants.TEACHER_PROD_CODES.indexOf(code) != -1) return Constants.TEACHER_APPLICATION_NAME;
        if (code.length() > 0 && Constants.STUDENT_PROD_CODE.indexOf(code) != -1) return Constants.STUDENT_APPLICATION_NAME;
        return Constants.APPLICATION_NAME;
    }

    // Plug-ins: a plug-in counts only with its key (the sums of its name and the serial number).
    public boolean hasPlugIn(String name) {
        // The stored integer must equal the computed sum exactly. A missing line reads as 0, so a
        // plug-in with no line fails unless the sum is 0.
        return settings.getIntLine(PLUGINS, name, 0)
            == KeyCode3D.stringSum(name) + KeyCode3D.stringSum(settings.getLine("Licensing", "SN", ""));
    }
    public String[] getPlugInList() {
        Vector list = new Vector();
        String[] names = settings.getSectionList(PLUGINS);
        // The null check covers a missing section. Names that pass hasPlugIn keep their order from
        // the section.
        for (int i = 0; names != null && i < names.length; i++)
            if (hasPlugIn(names[i]))
                list.addElement(names[i]);
        return (String[]) list.toArray(new String[list.size()]);
    }
    /** @return the installed data sets (lesson sets...) by name, with their padded versions */
    public static Hashtable getDataSetVersions() {
        // A static method, so it reads its own IniFile from the application settings path rather
        // than this instance's Settings, and it can be called without a Clerk.
        Hashtable versions = new Hashtable();
        IniFile file = new IniFile(Constants.APPLICATION_SETTINGS_PATH);
        String[] names = file.getSectionList(DATA_SETS);
        for (int i = 0; names != null && i < names.length; i++)
            versions.put(names[i], file.getLine(DATA_SETS, names[i], ""));
        return versions;
    }

    // Lab mode: the lab tag file marks a lab installation.
    public boolean isLabModeEnabled() { return new File(Constants.LAB_TAG_PATH).isFile(); }
    public void setLabMode(boolean on) {
        File tag = new File(Constants.LAB_TAG_PATH);
        try {
            // An existing tag file is left in place. Exceptions are printed, not thrown, so the
            // caller gets no failure signal.
            if (on) tag.createNewFile(); else tag.delete();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    // Online account
    public void setSchoolAccount(String id, String name) {
        settings.setLine(ONLINE, "AccountID", id);
        settings.setLine(ONLINE, "AccountName", name);
    }
    public void setSchoolAccount(String id, String name, boolean locked) {
        // The two-argument overload leaves the locked flag as it was; only this one sets it.
        setSchoolAccount(id, name);
        settings.setBoolLine(ONLINE, "AccountLocked", locked);
    }
    public String getSchoolAccount() { return settings.getLine(ONLINE, "AccountName", ""); }
    /** The account name as a folder name: the characters that folders refuse become '_', all others stay. */
    public String getSanatizedSchoolAccount() { return FileUtils.sanatizeOSDirName(getSchoolAccount()); }
    public String getSchoolAccountID() { return settings.getLine(ONLINE, "AccountID", ""); }
    /**
     * Only the ID decides whether an account exists; the name is not looked at.
     */
    public boolean hasSchoolAccount() { return getSchoolAccountID().length() > 0; }
    public boolean isSchoolAccountLocked() { return settings.getBoolLine(ONLINE, "AccountLocked", false); }
    /**
     * All three lines are removed, so afterwards hasSchoolAccount is false and
     * isSchoolAccountLocked falls back to false.
     */
    public void removeSchoolAccount() {
        settings.removeLine(ONLINE, "AccountID");
        settings.removeLine(ONLINE, "AccountName");
        settings.removeLine(ONLINE, "AccountLocked");
    }
    /** The school account's name, as the account setups store it. */
    public String getHomeAccountName() { return getSchoolAccount(); }
    public void setHome1Account(String name) { settings.setLine(ACCOUNTS, "home1", name); }
    public String getServerID() { return settings.getLine(ONLINE, "ServerID", ""); }
    public void setServerID(String id) { settings.setLine(ONLINE, "ServerID", id); }
    public Timestamp getAssignmentDownloadTime(String studentID) {
        // A student with no record gets time 0, which compares earlier than any real download
        // time.
        return settings.getTimeStampLine(ASSIGNMENTS, studentID, new Timestamp(0));
    }
    public void setAssignmentDownloadTime(String studentID) {
        settings.setTimeStampLine(ASSIGNMENTS, studentID, new Timestamp(System.currentTimeMillis()));
    }

    // FTP user
    public String getUserName() { return settings.getLine(FTP, "User", ""); }
    public void setUserName(String name) { settings.setLine(FTP, "User", name); }
    /**
     * The password goes through the encoded accessors of Settings, while its visibility flag is a
     * separate plain boolean line.
     */
    public String getUserPassword() { return settings.getEncodedLine(FTP, "Pwd", ""); }
    public void setUserPassword(String pwd) { settings.setEncodedLine(FTP, "Pwd", pwd); }
    public void setUserPasswordVisible(boolean visible) { settings.setBoolLine(FTP, "PwdVisible", visible); }
    /** The folder the FTP downloads go to. */
    public String getFTPLocalPath() { return settings.getLine(FTP, "LocalPath", Constants.TEMP_FOLDER_PATH); }
    /** True when the settings name an existing offline copy of the online files. */
    public boolean hasOfflineMirror() { return new File(settings.getLine(FTP, "OfflineMirror", "")).isDirectory(); }

    // Update checks
    public void setNextUpdateTime(float days) {
        // The number of days may be fractional: 0.5 adds half of MILLIS_PER_DAY. The cast to long
        // drops any fraction of a millisecond.
        settings.setLongLine(PREFERENCES, "NextUpdate", System.currentTimeMillis() + (long) (days * Constants.MILLIS_PER_DAY));
    }
    public void advanceNextUpdateTime() {
        // The interval is read through the integer preference getter, then widened to float for
        // setNextUpdateTime.
        setNextUpdateTime(getPreference("CheckUpdateInterval", Constants.DAYS_BETWEEN_UPDATE_CHECK));
    }

    /** Unpacks a lesson archive of lib/archivedLessons into the lessons folder. */
    public void unArchiveLessonSeries(String archiveName) {
        try {
            ZipFile zip = new ZipFile(Constants.LESSON_ARCHIVES_PATH + archiveName);
            for (Enumeration e = zip.entries(); e.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) e.nextElement();
                // Each entry's name is resolved under the lessons folder, so the archive's folder
                // structure is kept.
                File target = new File(Constants.LESSON_PATH, entry.getName());
                if (entry.isDirectory()) { target.mkdirs(); continue; }
                // Parent folders are created here because an archive can list a file without
                // listing its folder first.
                target.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                byte[] buf = new byte[8192];
                // Copies 8 KB at a time. read returns -1 at the end of the entry, which stops the
                // loop.
                for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
                out.close();
                in.close();
            }
            // Any exception ends the unpacking of all remaining entries and is only printed;
            // entries written before it stay on disk.
            zip.close();
        }
        catch (Exception e) { e.printStackTrace(); }
    }
}
