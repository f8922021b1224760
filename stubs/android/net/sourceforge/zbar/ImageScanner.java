// Stand-in for zbar's ImageScanner (a native library): hands the grey plane of the frame on to ZXing.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ImageScanner {
    private final MultiFormatReader reader = new MultiFormatReader();
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    public ImageScanner() {
        Map<DecodeHintType, Object> hints = Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    // ZXing reads every line of the frame, so the scan density is not used.
    public void setConfig(int symbol, int config, int value) {
    }

    /** Decodes the frame; returns how many codes were found (0 or 1) and keeps them for getResults. */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(), image.getWidth(),
                image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        try {
            found.add(new Symbol(reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source))).getText()));
        } catch (ReaderException e) {
            // nothing readable in this frame
        } finally {
            reader.reset();
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
