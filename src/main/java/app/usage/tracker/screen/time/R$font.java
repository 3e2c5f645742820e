package app.usage.tracker.screen.time;

/**
 * Same packed layout, with type byte 0x08 and entries 0 and 1.
 */
public final class R$font {
    public static final int fontawesome_font_v5_9_0 = 0x7f080000;
    public static final int google_material_font_v3_0_1_0_original = 0x7f080001;
}
