package utility;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;

/**
 * Copia el contenido de un uri a un archivo de la cache de la aplicacion.
 */
public class FileUtil {
    public static File from(Context context, Uri uri) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) throw new IOException("Sin contenido: " + uri);
        File file = new File(context.getCacheDir(), "tmp_" + uri.getLastPathSegment());
        FileUtils.copyInputStreamToFile(inputStream, file);
        return file;
    }
}
