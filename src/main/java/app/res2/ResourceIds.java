package app.res2;

import com.dorravio.android.talrotia.R;

/**
 * The number this holder had (0x7f08029b) is from a build whose drawable type was 0x7f08; in this build 0x7f08 is
 * the raw type, so the id is read from R.
 */
public final class ResourceIds {

    public static final int ic_talrotia_watermark_default = R.drawable.ic_talrotia_watermark_default;
}
