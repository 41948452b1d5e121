// Stand-in for Mine Mine no Mi's AttributeHelper: the fixed id of the jump boost a morph gives.
package xyz.pixelatedw.mineminenomi.api.helpers;

import java.util.UUID;

public class AttributeHelper {
    public static final UUID MORPH_JUMP_BOOST_UUID = UUID.nameUUIDFromBytes("mineminenomi:morph_jump_boost".getBytes(java.nio.charset.StandardCharsets.UTF_8));
}
