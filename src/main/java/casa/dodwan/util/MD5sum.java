package casa.dodwan.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Computes the MD5 checksum of a file.
 */
public class MD5sum
{

    /**
     * @return the MD5 checksum of the file, in lower-case hexadecimal
     */
    public String digest(String filePath) throws Exception
    {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(filePath);
        try
        {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0)
            {
                md.update(buf, 0, n);
            }
        }
        finally
        {
            in.close();
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest())
        {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

}
