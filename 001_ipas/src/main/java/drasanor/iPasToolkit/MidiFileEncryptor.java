/*
 * Switches a MIDI file between the standard header signature "MThd" and a marked form "MPhd" by
 * copying it and changing only its second byte. isEncrypted reads the first four bytes to tell the
 * two forms apart. encrypt and decrypt call it first, so each refuses a file that is already in
 * the target form. Both copy in 1024-byte chunks and rewrite byte 1 of the first chunk only.
 */
package drasanor.iPasToolkit;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MidiFileEncryptor {
    /**
     * Returns true only when the file opens and its first four bytes are exactly 'M','P','h','d'.
     * A missing or unreadable file, or one shorter than four bytes, gives false rather than an
     * exception.
     */
    public static boolean isEncrypted(String fileName) {
        byte[] encryptedMidiFileSig = {'M', 'P', 'h', 'd'};
        int len;
        try {
            FileInputStream stream = new FileInputStream(fileName);
            byte[] headerSig = new byte[4];
            if ((len = stream.read(headerSig)) == 4 && headerSig[0] == encryptedMidiFileSig[0]
                && headerSig[1] == encryptedMidiFileSig[1]
                && headerSig[2] == encryptedMidiFileSig[2]
                && headerSig[3] == encryptedMidiFileSig[3]) {
                stream.close();
                return true;
            }
            stream.close();
        }
        catch (IOException ex) {
        }
        return false;
    }

    /**
     * Any file that fails isEncrypted, including a missing one, is rejected here before the
     * destination is created.
     */
    public static void decrypt(String sourceName, String destName) throws Exception {
        if (!isEncrypted(sourceName)) {
            throw new Exception("The file [" + sourceName + "] is not encrypted.");
        }

        int BUFFER_LEN = 1024;
        byte[] midiFileSig = {'M', 'T', 'h', 'd'};
        byte[] buffer = new byte[BUFFER_LEN];
        FileInputStream in = new FileInputStream(sourceName);
        FileOutputStream out = new FileOutputStream(destName);
        boolean first = true;
        int count;
        while ((count = in.read(buffer)) != -1) {
            if (first) {
                buffer[1] = midiFileSig[1];
            }
            first = false;
            out.write(buffer, 0, count);
        }
        in.close();
        out.close();
    }

    /**
     * Any unmarked file, even one that is not MIDI, is copied with its second byte set to 'P'. A
     * missing source passes this check and then fails when it is opened.
     */
    public static void encrypt(String sourceName, String destName) throws Exception {
        if (isEncrypted(sourceName)) {
            throw new Exception("The file [" + sourceName + "] is already encrypted.");
        }

        int BUFFER_LEN = 1024;
        byte[] encryptedMidiFileSig = {'M', 'P', 'h', 'd'};
        byte[] buffer = new byte[BUFFER_LEN];
        FileInputStream in = new FileInputStream(sourceName);
        FileOutputStream out = new FileOutputStream(destName);
        boolean first = true;
        int count;
        while ((count = in.read(buffer)) != -1) {
            if (first) {
                buffer[1] = encryptedMidiFileSig[1];
            }
            first = false;
            out.write(buffer, 0, count);
        }
        in.close();
        out.close();
    }


}
