/*
 * IOException subtype whose constructor passes its message to IOException.
 */
package cn.sellelia.gzzs.encoder;

import java.io.IOException;

public class CEFormatException extends IOException {

    public CEFormatException(String f)
    {
        super(f);
    }
}
