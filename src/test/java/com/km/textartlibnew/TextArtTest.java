/*
 * Drives the portrait and landscape text editors as the editors start them: the background bitmap
 * goes into a static field, the screen asks InputTextActivity for the text, the style panels
 * change the TalleTorModel, and a final Done hands a TalleTorDraft to the TalleTorManager
 * singleton. A listener added before each test and removed after it collects the drafts, so
 * assertions read what the manager delivered. Helpers open a screen, type text through the input
 * round trip, and apply every style option, and the tests then check the resulting model, how Done
 * and Back handle an open panel, reuse of the snapshot across recreation, edit mode and drawing on
 * a StickerView.
 */
package com.km.textartlibnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;

import com.km.textartlibnew.core.FontLoader;
import com.km.textartlibnew.core.TalleTorManager;
import com.km.textartlibnew.core.TalleTorModel;
import com.km.textartlibnew.model.TalleTorDraft;
import com.km.waterfallframes.R;
import com.km.waterfallframes.view.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import talletor.util.PaletteGenerator;

/** The text screens as the editors start them: snapshot in the static field, "text" extra null, result through TalleTorManager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextArtTest {
    /**
     * JUnit makes a new test instance per method, so each test starts with an empty list.
     */
    private final ArrayList<TalleTorDraft> drafts = new ArrayList<>();
    /**
     * A single listener object is kept so that the same reference can be removed after the test.
     */
    private final TalleTorManager.TalleTorListener listener = drafts::add;

    @Before
    public void listen() {
        // The manager is a singleton, so the listener is added per test and paired with the
        // removal below.
        TalleTorManager.getInstance().addListener(listener);
    }

    @After
    public void stopListening() {
        // Without this removal, listeners from earlier tests would stay on the singleton and go on
        // collecting drafts.
        TalleTorManager.getInstance().removeListener(listener);
    }

    private static Bitmap snapshot() {
        // A 300 by 200 solid bitmap is the background the screens edit over, so that text pixels
        // stand out from it.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 90, 160));
        return bitmap;
    }

    private static void idle() {
        // Running the main looper's queued tasks lets posted layout and panel work finish before
        // the test reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends AppCompatActivity> T open(Class<T> screen) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        // The editors pass the "text" extra as an explicit null, and the screens must cope with
        // that.
        intent.putExtra("text", (String) null);
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Types text in the InputTextActivity the screen asked for, and hands the result back. */
    private static void typeText(AppCompatActivity host, String text) {
        // On opening, the screen has already asked for text, so the first started activity must be
        // the input screen.
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(InputTextActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1002, request.requestCode);
        // The input screen is prefilled with the default txt_dexati string.
        assertEquals(host.getString(R.string.txt_dexati), request.intent.getStringExtra("content"));
        InputTextActivity input = Robolectric.buildActivity(InputTextActivity.class, request.intent).setup().get();
        EditText editText = input.findViewById(R.id.edittext_content);
        // The cursor must sit at the end of the prefilled text.
        assertEquals(editText.length(), editText.getSelectionEnd());
        editText.setText(text);
        input.onClickDone(null);
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // The typed text returns to the screen through its result handler, as it would after the
        // real input screen finished.
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
    }

    private static void click(AppCompatActivity host, int option) {
        host.findViewById(option).performClick();
    }

    private static View panel(AppCompatActivity host, int panel) {
        View view = host.findViewById(panel);
        assertEquals(View.VISIBLE, view.getVisibility());
        return view;
    }

    /** Size, opacity, colour, font, shadow, shader and curve through the panel; returns the swatch colour picked. */
    private static int styleEverything(AppCompatActivity host) {
        click(host, R.id.ll_size_option);
        ((SeekBar) panel(host, R.id.view_text_font_size).findViewById(R.id.seekbar_font_size)).setProgress(70);

        click(host, R.id.ll_opacity);
        SeekBar opacity = panel(host, R.id.view_text_opacity).findViewById(R.id.seekbar_opacity);
        // The opacity bar runs from 0 to 255 and starts fully opaque; 128 is about half and must
        // reach both the model and the paint alpha.
        assertEquals(255, opacity.getMax());
        assertEquals(255, opacity.getProgress());
        opacity.setProgress(128);

        // a colour picked afterwards keeps that opacity
        click(host, R.id.ll_text_color);
        LinearLayout swatches = panel(host, R.id.view_colors).findViewById(R.id.layout_items);
        // The swatch row is generated from red, so its length must match the generated palette,
        // and swatch 3 is the colour returned.
        int[] palette = PaletteGenerator.generate(Color.RED);
        assertEquals(palette.length, swatches.getChildCount());
        swatches.getChildAt(3).performClick();

        click(host, R.id.ll_font);
        LinearLayout fonts = panel(host, R.id.view_fonts).findViewById(R.id.layout_items);
        // One font row exists per font_names entry, and row 2 is expected to load
        // DejaVuSerif-Bold.
        assertEquals(host.getResources().getStringArray(R.array.font_names).length, fonts.getChildCount());
        fonts.getChildAt(2).performClick();

        click(host, R.id.ll_shadow);
        View shadow = panel(host, R.id.view_shadow);
        ((SeekBar) shadow.findViewById(R.id.seekbar_blur)).setProgress(5);
        ((SeekBar) shadow.findViewById(R.id.seekbar_xoffset)).setProgress(4);
        ((SeekBar) shadow.findViewById(R.id.seekbar_yoffset)).setProgress(6);

        click(host, R.id.ll_shader_option);
        GridView grid = panel(host, R.id.view_shader).findViewById(R.id.gridview_color);
        // Clicking shader item 1, with its own view, must put a BitmapShader on the paint.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);

        click(host, R.id.ll_curve);
        ((SeekBar) panel(host, R.id.view_curve).findViewById(R.id.seekbar_curve)).setProgress(450);
        return palette[3];
    }

    private void assertStyledDraft(AppCompatActivity host, int color) {
        // Exactly one draft proves the earlier Done that only closed the panel delivered nothing.
        assertEquals(1, drafts.size());
        TalleTorModel model = drafts.get(0).getSticker();
        assertEquals("Hello", model.getText());
        assertEquals(70f, model.getPaint().getTextSize(), 0f);
        // The colour is compared without alpha because opacity 128 is also applied; for example a
        // colour with alpha 0x80 becomes opaque after the OR with 0xFF000000 and must then equal
        // the swatch's RGB.
        assertEquals(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)), model.getTextColor() | 0xFF000000);
        // assertSame relies on FontLoader giving back the same Typeface instance for the same
        // asset path.
        assertSame(FontLoader.loadTypeface(host, "fonts/DejaVuSerif-Bold.ttf"), model.getPaint().getTypeface());
        assertEquals(5f, model.getShadowBlur(), 0f);
        assertEquals(4f, model.getShadowDx(), 0f);
        assertEquals(6f, model.getShadowDy(), 0f);
        assertEquals(Color.BLACK, model.getShadowColor());
        assertTrue(model.getPaint().getShader() instanceof BitmapShader);
        assertEquals(128, model.getOpacity());
        assertEquals(128, model.getPaint().getAlpha());
        assertEquals(90, model.getCurvingAngle());
        assertTrue(host.isFinishing());
    }

    @Test
    public void portraitScreenDeliversTheStyledTextToTheManager() {
        AddTextActivity.cachedBitmap = snapshot();
        AddTextActivity screen = open(AddTextActivity.class);
        // The text is centred on the canvas as laid out before the panel's option bar took its room.
        TalleTorModel model = screen.talleTor;
        // The expected centre adds the panel container's height; for example a view 800 high with
        // a 200 panel gives a centre Y of 500, within one pixel.
        int panelHeight = screen.findViewById(R.id.layout_fragment_container).getHeight();
        assertEquals(screen.stickerView.getWidth() / 2f, model.getCenterX(), 1f);
        assertEquals((screen.stickerView.getHeight() + panelHeight) / 2f, model.getCenterY(), 1f);
        // The hit test must accept the model's own centre.
        assertTrue(model.containsPoint(model.getCenterX(), model.getCenterY()));
        typeText(screen, "Hello");
        assertEquals("Hello", screen.talleTorView.getText().toString());
        int color = styleEverything(screen);
        // The first Done only closes the curve panel.
        screen.onClickDone(null);
        assertTrue(drafts.isEmpty());
        // The curve panel was the last one opened by styleEverything, so Done hides it first.
        assertEquals(View.GONE, screen.findViewById(R.id.view_curve).getVisibility());
        screen.onClickDone(null);
        assertStyledDraft(screen, color);
    }

    @Test
    public void landscapeScreenDeliversTheStyledTextToTheManager() {
        AddTextLandscapeActivity.sourceBitmap = snapshot();
        AddTextLandscapeActivity screen = open(AddTextLandscapeActivity.class);
        typeText(screen, "Hello");
        int color = styleEverything(screen);
        // As in portrait, the first Done closes the curve panel and the second delivers the draft.
        screen.onClickDone(null);
        screen.onClickDone(null);
        assertStyledDraft(screen, color);
    }

    @Test
    public void emptyTextIsRefusedAndCancelKeepsTheText() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InputTextActivity.class);
        intent.putExtra("content", "Old");
        ActivityController<InputTextActivity> controller = Robolectric.buildActivity(InputTextActivity.class, intent).setup();
        InputTextActivity input = controller.get();
        ((EditText) input.findViewById(R.id.edittext_content)).setText("");
        input.onClickDone(null);
        assertEquals(input.getString(R.string.please_write_something), ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        // Cancel closes the screen with RESULT_CANCELED and no data.
        input.onClickCancel(null);
        assertTrue(input.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(input).getResultCode());

        AddTextActivity.cachedBitmap = snapshot();
        AddTextActivity screen = open(AddTextActivity.class);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // A cancelled result with null data must leave the model's text at the default string
        // rather than clearing it.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(screen.getString(R.string.txt_dexati), screen.talleTor.getText());
    }

    @Test
    public void backClosesAnOpenPanelFirstThenLeavesWithoutADraft() {
        AddTextLandscapeActivity.sourceBitmap = snapshot();
        AddTextLandscapeActivity screen = open(AddTextLandscapeActivity.class);
        click(screen, R.id.ll_style_option);
        // The style rows and the preset colour row are filled without a click.
        assertEquals(7, ((LinearLayout) panel(screen, R.id.view_text_style_list).findViewById(R.id.layout_items)).getChildCount());
        assertNotEquals(0, ((LinearLayout) screen.findViewById(R.id.view_colors_text_style).findViewById(R.id.layout_items)).getChildCount());
        // The first Back only hides the open style panel.
        screen.onClickBack(null);
        assertFalse(screen.isFinishing());
        assertEquals(View.GONE, screen.findViewById(R.id.view_style).getVisibility());
        // Back with no panel open leaves the screen and delivers no draft.
        screen.onClickBack(null);
        assertTrue(screen.isFinishing());
        assertTrue(drafts.isEmpty());
    }

    /** Turning the device rebuilds the screen over the same snapshot; a screen that closes late leaves the next one's snapshot alone. */
    @Test
    public void recreatedAndRelaunchedScreensKeepTheirSnapshot() {
        Bitmap shown = snapshot();
        AddTextActivity.cachedBitmap = shown;
        // Recreating the screen, as when the device is turned, must keep the same static bitmap
        // and must not recycle it.
        Robolectric.buildActivity(AddTextActivity.class).setup().recreate();
        idle();
        assertSame(shown, AddTextActivity.cachedBitmap);
        assertFalse(shown.isRecycled());

        AddTextLandscapeActivity.sourceBitmap = snapshot();
        ActivityController<AddTextLandscapeActivity> old = Robolectric.buildActivity(AddTextLandscapeActivity.class).setup();
        idle();
        Bitmap next = snapshot();
        // The next screen's snapshot is put in the static field before the older screen is
        // destroyed.
        AddTextLandscapeActivity.sourceBitmap = next;
        open(AddTextLandscapeActivity.class);
        // Destroying the older screen late must not recycle the bitmap that now belongs to the
        // newer one.
        old.pause().stop().destroy();
        assertFalse(next.isRecycled());
    }

    /** Re-editing the saved text: moving one shadow bar or the opacity keeps the stored offsets and text colour. */
    @Test
    public void editModeKeepsTheStoredShadowAndColour() {
        AddTextActivity.cachedBitmap = snapshot();
        AddTextActivity first = open(AddTextActivity.class);
        click(first, R.id.ll_text_color);
        ((LinearLayout) first.findViewById(R.id.view_colors).findViewById(R.id.layout_items)).getChildAt(3).performClick();
        ((SeekBar) first.findViewById(R.id.seekbar_xoffset)).setProgress(4);
        ((SeekBar) first.findViewById(R.id.seekbar_yoffset)).setProgress(6);
        // A colour panel was opened, so the first Done closes it and the second delivers the
        // draft.
        first.onClickDone(null);
        first.onClickDone(null);
        TalleTorModel model = drafts.get(0).getSticker();
        // The stored colour is kept to check that a later opacity change keeps the same RGB.
        int color = model.getTextColor();

        AddTextActivity.cachedBitmap = snapshot();
        // With edit_mode set, the new screen edits the same model the first screen delivered, so
        // changes show on that object.
        Intent edit = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddTextActivity.class).putExtra("edit_mode", true);
        AddTextActivity screen = Robolectric.buildActivity(AddTextActivity.class, edit).setup().get();
        idle();
        ((SeekBar) screen.findViewById(R.id.seekbar_blur)).setProgress(9);
        assertEquals(4f, model.getShadowDx(), 0f);
        assertEquals(6f, model.getShadowDy(), 0f);
        ((SeekBar) screen.findViewById(R.id.seekbar_opacity)).setProgress(128);
        // Opacity 128 must reach the view's current colour as alpha 128 over the stored RGB.
        assertEquals(Color.argb(128, Color.red(color), Color.green(color), Color.blue(color)), model.getView().getCurrentTextColor());
    }

    @Test
    public void theDeliveredTextDrawsOnAnEditorCanvas() {
        AddTextActivity.cachedBitmap = snapshot();
        AddTextActivity screen = open(AddTextActivity.class);
        // No panel is open after the direct curve change, so a single Done delivers the draft.
        screen.onCurveChanged(60);
        screen.onClickDone(null);
        TalleTorModel model = drafts.get(0).getSticker();

        StickerView canvasView = new StickerView(screen);
        // The new StickerView is laid out at the editor's size, so the model's centre falls inside
        // it.
        canvasView.layout(0, 0, screen.stickerView.getWidth(), screen.stickerView.getHeight());
        canvasView.addSticker(model);
        Bitmap out = Bitmap.createBitmap(canvasView.getWidth(), canvasView.getHeight(), Bitmap.Config.ARGB_8888);
        canvasView.draw(new Canvas(out));
        int painted = 0;
        int x0 = (int) model.getCenterX(), y0 = (int) model.getCenterY();
        // A window 300 wide and 160 high around the centre, clipped to the bitmap, is scanned for
        // pixels exactly in the text colour.
        for (int x = Math.max(0, x0 - 150); x < Math.min(out.getWidth(), x0 + 150); x++) {
            for (int y = Math.max(0, y0 - 80); y < Math.min(out.getHeight(), y0 + 80); y++) {
                if (out.getPixel(x, y) == model.getTextColor()) {
                    painted++;
                }
            }
        }
        // More than 50 exact-colour pixels shows the text was drawn, not just the background.
        assertTrue("text pixels: " + painted, painted > 50);
    }
}
