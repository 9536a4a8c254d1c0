/*
 * Tests for the image editor: each test starts a fresh Main on the JavaFX thread, edits its images
 * or controls there, then checks pixels, menu states and open windows from the test thread. The
 * helper fx is the bridge between the two threads: it queues the work, waits for it and rethrows
 * its failure. The helpers grey and step build exact test images, and argb reads pixels back. The
 * window list is shared by all tests, so closeWindows hides every window after each test.
 */
package application;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.IntBinaryOperator;

import javafx.application.Platform;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.XYChart;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Starts Main as the program does and drives the controls that start() wired, on the FX thread. */
class MainTest {

    /**
     * Opaque ARGB values, so a pixel that matches BLACK or WHITE also has full alpha.
     */
    static final int BLACK = 0xFF000000, WHITE = 0xFFFFFFFF;
    /**
     * Replaced in startMain before each test; c is the controller that Main exposes, and it
     * reaches the wired menu items, slider and views.
     */
    Main main;
    MyGuiController c;

    /**
     * Unlike Runnable, this lets test lambdas throw checked exceptions.
     */
    interface FxAction { void run() throws Exception; }

    /**
     * The failure is caught on the FX thread and passed through the future, so a failed assertion
     * inside the action fails the test as an ExecutionException from get. If the FX thread is
     * stuck, the test fails after 30 seconds with a TimeoutException.
     */
    static void fx(FxAction action) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try { action.run(); done.complete(null); } catch (Throwable t) { done.completeExceptionally(t); }
        });
        done.get(30, TimeUnit.SECONDS);
    }

    @BeforeAll
    static void startToolkit() {
        // Without this, hiding the last window in closeWindows would shut the FX runtime down, and
        // later runLater calls would never run.
        Platform.setImplicitExit(false);
        // Platform.startup may only be called once per JVM, so it runs in a static BeforeAll
        // method.
        Platform.startup(() -> {});
    }

    @BeforeEach
    void startMain() throws Exception {
        fx(() -> { main = new Main(); main.start(new Stage()); c = main.guiController; });
    }

    @AfterEach
    void closeWindows() throws Exception {
        // The list is copied because hiding a window removes it from Window.getWindows(), and
        // iterating the live list while hiding would change it mid-loop.
        fx(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
    }

    /** An image whose grey level at (x, y) is given by the function. */
    static WritableImage grey(int w, int h, IntBinaryOperator level) {
        WritableImage img = new WritableImage(w, h);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int g = level.applyAsInt(x, y);
                // g goes into R, G and B alike, so g = 64 gives 0xFF404040. Callers keep g in
                // 0..255, because a larger value would spill into the neighbouring channel.
                img.getPixelWriter().setArgb(x, y, 0xFF000000 | g << 16 | g << 8 | g);
            }
        return img;
    }

    /** Left half black, right half white. */
    static WritableImage step(int w, int h) {
        // For w = 10, columns 0 to 4 are black and 5 to 9 are white.
        return grey(w, h, (x, y) -> x < w / 2 ? 0 : 255);
    }

    static int argb(Image img, int x, int y) {
        return img.getPixelReader().getArgb(x, y);
    }

    static MouseEvent mouse(javafx.event.EventType<MouseEvent> type, double x, double y) {
        // Scene and screen coordinates equal the local ones. The only button state set is primary
        // down, with a click count of 1. The event is passed straight to the handler, not
        // dispatched through the scene.
        return new MouseEvent(type, x, y, x, y, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, false, false, false, null);
    }

    static List<Stage> windowsShowing(Class<? extends Parent> rootType) {
        List<Stage> out = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            Scene s = w.getScene();
            // The filter on root type picks out the grayscale HBox window or the histogram chart
            // window. The cast assumes each such window is a Stage.
            if (w.isShowing() && s != null && rootType.isInstance(s.getRoot())) out.add((Stage) w);
        }
        return out;
    }

    // ---- one test a job ----

    @Test
    void startShowsCarInBothViews() {
        Image shown = c.getInputImageView().getImage();
        assertSame(main.originalImage, shown);
        assertSame(shown, c.getOutputImageView().getImage());
        assertEquals(320, (int) shown.getWidth());
        // A sample pixel, expected to be mid grey 0x80, identifies the car image that start()
        // loads.
        assertEquals(0xFF808080, argb(shown, 10, 10));
        assertTrue(c.getItemProcessContur().isDisable());
    }

    @Test
    void undoReloadsTheOriginalFile() throws Exception {
        // Binary first enables the processing items, so the disabled checks below show that undo
        // turns them off again.
        fx(() -> { c.getItemProcessBinary().fire(); c.getItemUndo().fire(); });
        Image out = c.getOutputImageView().getImage();
        assertSame(main.proccessedImage, out);
        assertFalse(out.isError());
        assertEquals(240, (int) out.getHeight());
        assertEquals(0xFF808080, argb(out, 5, 5));
        assertTrue(c.getItemProcessContur().isDisable());
        assertTrue(c.getItemProcessFilter().isDisable());
    }

    @Test
    void binaryUsesTheSliderThreshold() throws Exception {
        fx(() -> {
            // Levels 60 and 110 fall at or below 150 and become black, while 200 becomes white.
            main.originalImage = grey(3, 1, (x, y) -> new int[] {60, 110, 200}[x]);
            c.getRgbSlider().setValue(150);
            c.getItemProcessBinary().fire();
        });
        Image out = c.getOutputImageView().getImage();
        assertSame(main.proccessedImage, out);
        assertEquals(BLACK, argb(out, 0, 0));
        assertEquals(BLACK, argb(out, 1, 0));
        assertEquals(WHITE, argb(out, 2, 0));
        assertFalse(c.getItemProcessContur().isDisable());
        assertFalse(c.getItemProcessFilter().isDisable());
    }

    @Test
    void binaryWithAutoUsesTheComputedThreshold() throws Exception {
        fx(() -> {
            main.originalImage = grey(4, 1, (x, y) -> x < 2 ? 60 : 200);
            // With the slider at 255 every pixel would turn black, so white at x = 3 proves that
            // the computed threshold was used instead.
            c.getRgbSlider().setValue(255);
            c.getCheckboxAutoBinary().setSelected(true);
            c.getItemProcessBinary().fire();
        });
        assertEquals(BLACK, argb(main.proccessedImage, 0, 0));
        assertEquals(WHITE, argb(main.proccessedImage, 3, 0));
        // One pixel at 0, one at 90 and ten at 180; level 90 is expected to fall at or below the
        // computed threshold.
        fx(() -> { main.originalImage = grey(12, 1, (x, y) -> x == 0 ? 0 : x == 1 ? 90 : 180); c.getItemProcessBinary().fire(); });
        assertEquals(BLACK, argb(main.proccessedImage, 1, 0), "the brightest level counts");
        // 3200 × 3200 is 10,240,000 pixels: 32,000 at level 0, 32,000 at 150 and the rest at 255.
        // Level 150 must still land above the threshold.
        fx(() -> { main.originalImage = grey(3200, 3200, (x, y) -> y < 10 ? 0 : y < 20 ? 150 : 255); c.getItemProcessBinary().fire(); });
        assertEquals(WHITE, argb(main.proccessedImage, 0, 15), "ten megapixels");
    }

    @Test
    void draggingTheSliderBinarizesLive() throws Exception {
        fx(() -> {
            main.originalImage = grey(2, 1, (x, y) -> x == 0 ? 60 : 200);
            c.getRgbSlider().setValue(50);
            // The drag handler is called directly. Its coordinates do not matter; only the slider
            // value set before the call does.
            c.getRgbSlider().getOnMouseDragged().handle(mouse(MouseEvent.MOUSE_DRAGGED, 1, 1));
        });
        assertEquals(WHITE, argb(c.getOutputImageView().getImage(), 0, 0));
        fx(() -> {
            c.getRgbSlider().setValue(150);
            c.getRgbSlider().getOnMouseDragged().handle(mouse(MouseEvent.MOUSE_DRAGGED, 1, 1));
        });
        assertEquals(BLACK, argb(c.getOutputImageView().getImage(), 0, 0));
        assertEquals(WHITE, argb(c.getOutputImageView().getImage(), 1, 0));
    }

    @Test
    void contourActsOnTheCurrentResultAndChains() throws Exception {
        // The step image has its edge between columns 4 and 5. Column 4 is expected white and
        // column 2, away from the edge, black.
        fx(() -> { main.proccessedImage = step(10, 6); c.getItemProcessContur().fire(); });
        Image once = main.proccessedImage;
        assertSame(once, c.getOutputImageView().getImage());
        assertEquals(WHITE, argb(once, 4, 2));
        assertEquals(BLACK, argb(once, 2, 2));
        // The second pass runs on the first result, not on the original, which is why the white
        // edge moves out to column 3.
        fx(() -> c.getItemProcessContur().fire());
        assertNotSame(once, main.proccessedImage);
        assertEquals(WHITE, argb(main.proccessedImage, 3, 2), "the first pass's edge, widened");
    }

    @Test
    void filterResultIsKept() throws Exception {
        // A single white pixel at (3, 3) and a full white row at y = 5 on black.
        WritableImage dot = grey(8, 8, (x, y) -> (x == 3 && y == 3) || y == 5 ? 255 : 0);
        fx(() -> { main.proccessedImage = dot; c.getItemProcessFilter().fire(); });
        Image out = c.getOutputImageView().getImage();
        assertSame(out, main.proccessedImage);
        assertEquals(BLACK, argb(out, 3, 3), "a lone dot is removed");
        assertEquals(WHITE, argb(out, 3, 5), "a line is kept");
        assertEquals(BLACK, argb(out, 3, 2));
    }

    @Test
    void noiseAddsBlackAndWhiteSpecksToTheCurrentResult() throws Exception {
        int g = 0xFF404040;
        // Level 64 is 0x40. Every pixel of the 100 × 100 result must be black, white or unchanged.
        fx(() -> { main.proccessedImage = grey(100, 100, (x, y) -> 64); c.getItemProcessNoize().fire(); });
        Image out = main.proccessedImage;
        assertSame(out, c.getOutputImageView().getImage());
        int black = 0, white = 0;
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 100; x++) {
                int p = argb(out, x, y);
                if (p == BLACK) black++;
                else if (p == WHITE) white++;
                else assertEquals(g, p);
            }
        // More than 300 of each means above 3 percent of the 10,000 pixels.
        assertTrue(black > 300 && white > 300, black + " black, " + white + " white");
    }

    @Test
    void grayscaleShowsThreeVariantsOfTheOriginalInOneWindow() throws Exception {
        WritableImage rgb = new WritableImage(1, 1);
        // The channels are R 51, G 153 and B 255. The max is 255, and the mid-range (51 + 255) / 2
        // is 153.
        rgb.getPixelWriter().setArgb(0, 0, 0xFF3399FF); // R 0.2, G 0.6, B 1.0
        fx(() -> {
            main.originalImage = rgb;
            c.getButton_grayscale().fire();
            // Two presses must still leave exactly one grayscale window open.
            c.getButton_grayscale().fire();
        });
        List<Stage> windows = windowsShowing(javafx.scene.layout.HBox.class);
        assertEquals(1, windows.size());
        List<Image> variants = new ArrayList<>();
        windows.get(0).getScene().getRoot().lookupAll("ImageView").forEach(n -> variants.add(((ImageView) n).getImage()));
        assertEquals(3, variants.size());
        assertEquals(255, argb(variants.get(0), 0, 0) & 0xFF, "MAX(RGB)");
        assertEquals(139, argb(variants.get(1), 0, 0) & 0xFF, "weighted sum");
        assertEquals(153, argb(variants.get(2), 0, 0) & 0xFF, "mid-range, raised to G");
    }

    @Test
    void clickOnOutputShowsOneHistogramOfTheCurrentResult() throws Exception {
        fx(() -> {
            // Three pixels at level 0 and one at 255, clicked twice to check that only one chart
            // window results.
            main.proccessedImage = grey(4, 1, (x, y) -> x == 0 ? 255 : 0);
            c.getOutputImageView().getOnMouseClicked().handle(mouse(MouseEvent.MOUSE_CLICKED, 1, 1));
            c.getOutputImageView().getOnMouseClicked().handle(mouse(MouseEvent.MOUSE_CLICKED, 1, 1));
        });
        List<Stage> windows = windowsShowing(BarChart.class);
        assertEquals(1, windows.size());
        BarChart<?, ?> chart = (BarChart<?, ?>) windows.get(0).getScene().getRoot();
        List<? extends XYChart.Data<?, ?>> bars = chart.getData().get(0).getData();
        assertEquals(256, bars.size());
        assertEquals(3, ((Number) bars.get(0).getYValue()).intValue());
        assertEquals(1, ((Number) bars.get(255).getYValue()).intValue());
        assertEquals(0, ((Number) bars.get(128).getYValue()).intValue());
    }

    @Test
    void twoClicksOnInputCropEitherCornerFirst() throws Exception {
        fx(() -> main.originalImage = step(320, 240));
        // The layout bounds are read back so the clicks can be placed at fractions of the view's
        // displayed size.
        double w = c.getInputImageView().getLayoutBounds().getWidth();
        double h = c.getInputImageView().getLayoutBounds().getHeight();
        fx(() -> {
            // The lower-right corner is clicked first, so the crop must order the two corners
            // itself. From 25 % to 75 % of 320 × 240 gives about 160 × 120, spanning x 80 to 240
            // across the split at 160.
            c.getInputImageView().getOnMouseClicked().handle(mouse(MouseEvent.MOUSE_CLICKED, w * 0.75, h * 0.75));
            c.getInputImageView().getOnMouseClicked().handle(mouse(MouseEvent.MOUSE_CLICKED, w * 0.25, h * 0.25));
        });
        Image out = main.proccessedImage;
        assertSame(out, c.getOutputImageView().getImage());
        assertEquals(160, out.getWidth(), 1);
        assertEquals(120, out.getHeight(), 1);
        assertEquals(BLACK, argb(out, 5, 5));
        assertEquals(WHITE, argb(out, (int) out.getWidth() - 5, 5));
        assertFalse(c.getItemProcessContur().isDisable());
    }

    @Test
    void getMatrixReadsTheFieldsRowByRow() throws Exception {
        fx(() -> {
            c.getMatrix11().setText("1"); c.getMatrix12().setText("2"); c.getMatrix13().setText("3");
            c.getMatrix21().setText("4"); c.getMatrix22().setText("5"); c.getMatrix23().setText("6");
            c.getMatrix31().setText("7"); c.getMatrix32().setText("8"); c.getMatrix33().setText("-9");
        });
        assertArrayEquals(new int[][] {{1, 2, 3}, {4, 5, 6}, {7, 8, -9}}, main.getMatrix());
        fx(() -> c.getMatrix23().setText(""));
        // An empty field makes the parse fail with NumberFormatException.
        assertThrows(NumberFormatException.class, main::getMatrix);
    }

    // ---- the rules the jobs rest on ----

    @Test
    void thresholdBoundaryIsBlack() {
        // Threshold 0: level 0 equals it and turns black, while level 1 exceeds it and turns
        // white.
        Image out = MyImage.binaryImage(grey(2, 1, (x, y) -> x), 0);
        assertEquals(BLACK, argb(out, 0, 0), "exactly at the threshold");
        assertEquals(WHITE, argb(out, 1, 0));
    }

    @Test
    void autoThresholdOnOneLevelMakesAllBlack() {
        // With only one level present, every pixel is expected to fall at or below the computed
        // threshold.
        Image out = MyImage.binaryImage(grey(3, 3, (x, y) -> 200));
        for (int y = 0; y < 3; y++)
            for (int x = 0; x < 3; x++) assertEquals(BLACK, argb(out, x, y));
    }

    @Test
    void histogramBinsByLuminance() {
        // R, G and B are equal, so the luminance of each pixel is its grey level, and each level
        // counts once per pixel.
        int[] hist = MyImage.getHist(grey(4, 1, (x, y) -> new int[] {0, 60, 60, 255}[x]));
        assertEquals(256, hist.length);
        assertEquals(1, hist[0]);
        assertEquals(2, hist[60]);
        assertEquals(1, hist[255]);
    }

    @Test
    void contourBorderIsWhite() {
        // Column 0, row 0, column 4 and row 5 must be white even on an all-black input, while the
        // interior stays black.
        Image out = MyImage.counterImageSabel(grey(6, 6, (x, y) -> 0));
        for (int i = 0; i < 6; i++) {
            assertEquals(WHITE, argb(out, 0, i));
            assertEquals(WHITE, argb(out, i, 0));
            assertEquals(WHITE, argb(out, 4, i), "second-to-last column");
            assertEquals(WHITE, argb(out, i, 5));
        }
        assertEquals(BLACK, argb(out, 2, 2));
    }
}
