package com.google.android.gms.internal;

import com.rensario.android.candylib.R;

/**
 * The app's resource ids under the short names that its classes use; each is set from the R that
 * aapt makes.
 */
public final class ic {
    // dimen
    public static final int a = R.dimen.gain_text;

    // drawables: table, glyph sheet, card sheet, chip sheets, zoom buttons, touch effects, icon
    public static final int b = R.drawable.table;
    public static final int c = R.drawable.glyphs;
    public static final int k = R.drawable.cards;
    public static final int n = R.drawable.chips_large;
    public static final int o = R.drawable.chips_small;
    public static final int e = R.drawable.zoom_minus_min;
    public static final int f = R.drawable.zoom_minus;
    public static final int g = R.drawable.zoom_minus_held;
    public static final int h = R.drawable.zoom_plus_max;
    public static final int i = R.drawable.zoom_plus;
    public static final int j = R.drawable.zoom_plus_held;
    public static final int y = R.drawable.effect0;
    public static final int q = R.drawable.effect1;
    public static final int s = R.drawable.effect2;
    public static final int v = R.drawable.effect3;
    public static final int p = R.drawable.effect4;
    public static final int t = R.drawable.effect5;
    public static final int d = R.drawable.effect6;
    public static final int w = R.drawable.effect7;
    public static final int x = R.drawable.effect8;
    public static final int r = R.drawable.icon;

    // ids: the help text, the share screen's nine buttons and its message
    public static final int z = R.id.help_text;
    public static final int A = R.id.share_line;
    public static final int B = R.id.share_whatsapp;
    public static final int C = R.id.share_viber;
    public static final int D = R.id.share_wechat;
    public static final int E = R.id.share_default;
    public static final int F = R.id.share_kik;
    public static final int G = R.id.share_nemo;
    public static final int H = R.id.share_twitter;
    public static final int I = R.id.share_close;
    public static final int J = R.id.share_message;

    // layouts, menu and sounds
    public static final int K = R.layout.share;
    public static final int L = R.layout.bar;
    public static final int M = R.layout.help;
    public static final int N = R.menu.main;
    public static final int O = R.raw.sound0;
    public static final int P = R.raw.sound1;
    public static final int Q = R.raw.sound2;
    public static final int S = R.raw.sound3;
    public static final int T = R.raw.sound4;
    public static final int U = R.raw.sound5;
    public static final int V = R.raw.sound6;
    public static final int W = R.raw.sound7;
    public static final int X = R.raw.sound8;

    // strings
    public static final int ab = R.string.caption_rank0;
    public static final int ac = R.string.caption_rank1;
    public static final int ap = R.string.caption_rank2;
    public static final int ad = R.string.caption_rank6;
    public static final int ae = R.string.caption_rank9;
    public static final int af = R.string.caption_rank10;
    public static final int ag = R.string.last_card_declared;
    public static final int ah = R.string.last_card_penalty;
    public static final int ai = R.string.round_over;
    public static final int aj = R.string.cannot_play;
    public static final int ak = R.string.money_topped_up;
    public static final int al = R.string.few_opponents1;
    public static final int am = R.string.few_opponents2;
    public static final int an = R.string.draw_card;
    public static final int ao = R.string.choose_suit;
    public static final int aq = R.string.app_name;
    public static final int ar = R.string.loading;
    public static final int as = R.string.level1;
    public static final int at = R.string.level2;
    public static final int au = R.string.level3;
    public static final int av = R.string.level4;
    public static final int aw = R.string.level5;
    public static final int ax = R.string.help_text;
    public static final int ay = R.string.exit_question;
    public static final int az = R.string.yes;
    public static final int aA = R.string.rate_app;
    public static final int aB = R.string.new_game_question;
    public static final int aC = R.string.start;
    public static final int aD = R.string.quit;
    public static final int aE = R.string.reset_question;
    public static final int aF = R.string.share_line;
    public static final int aG = R.string.share_whatsapp;
    public static final int aH = R.string.share_viber;
    public static final int aI = R.string.share_wechat;
    public static final int aJ = R.string.share_default;
    public static final int aK = R.string.share_kik;
    public static final int aL = R.string.share_nemo;
    public static final int aM = R.string.share_twitter;
    public static final int aN = R.string.not_installed;
    public static final int aO = R.string.score_title;
    public static final int aP = R.string.name_prompt;
    public static final int aQ = R.string.cancel;
    public static final int aR = R.string.score_label;
    public static final int aS = R.string.submit;
    public static final int aT = R.string.sending;
    public static final int aU = R.string.ok;
    public static final int aV = R.string.no;
    public static final int aW = R.string.tap_hint;
    public static final int aX = R.string.maker_page;
    public static final int aY = R.string.install;

    // the preferences screen
    public static final int aZ = R.xml.preferences;
}
