/*
 * IOException subtype with no message and no members of its own.
 */
package cn.sellelia.gzzs.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
