/*
 * Reads an NFC tag off the UI thread and logs its ID as a decimal number. Returns the text of the
 * first NDEF Text record that decodes, or null when the tag lacks NDEF support, has no cached
 * message or has no such record. onPostExecute only logs the result.
 */
package utility;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public  class NdefReaderTask extends AsyncTask<Tag, Void, String> {

    @Override
    protected String doInBackground(Tag... params) {
        Tag tag = params[0];
        byte [] id = tag.getId();
        Log.e("idDec",Long.toString(toDec(id)));
        Ndef ndef = Ndef.get(tag);
        if (ndef == null) {
            // NDEF is not supported by this Tag.
            return null;
        }
        NdefMessage ndefMessage = ndef.getCachedNdefMessage();
        if (ndefMessage == null) {
            // The tag is empty.
            return null;
        }
        NdefRecord[] records = ndefMessage.getRecords();
        for (NdefRecord ndefRecord : records) {
            if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
                try {
                    return readText(ndefRecord);
                } catch (UnsupportedEncodingException e) {
                    // Logging instead of returning lets the loop go on to the next record.
                    Log.e("NdefReaderTask", "Unsupported Encoding", e);
                }
            }
        }
        return null;
    }

    private String readText(NdefRecord record) throws UnsupportedEncodingException {
        byte[] payload = record.getPayload();
        // E.g. status 0x02 means a two-letter language code, so the text starts at offset 3 and
        // runs to the end of the payload.
        byte status= payload[0];
        // The status byte gives the encoding (bit 7) and the length of the language code that follows it.
        return new String(payload, (status & 0x3F) + 1, payload.length - (status & 0x3F) - 1, (status & 0x80) == 0 ? "UTF-8" : "UTF-16");
    }

    /**
     * Treats the ID as little-endian: {0x01, 0x02} gives 1 + 2*256 = 513; bytes past the eighth
     * add nothing because mul wraps to zero.
     */
    private long  toDec(byte[] data){
        long val = 0 , mul = 1 ;

        for(int i = 0 ; i < data.length ; i++){
            val = val + ( data[i]&0xFF )*mul;
            mul = mul * 256;
        }
        return val;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            Log.e("onPostExecute",result);
        }
    }
}
