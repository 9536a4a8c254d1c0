/*
 * Sets up a JavaFX image-processing window: it loads the FXML layout, shows a starting picture in
 * two views, and wires menu items, the slider and mouse clicks to static MyImage operations. Every
 * handler shares two images: originalImage is the untouched source, and proccessedImage is the
 * current result. Contour, filter, noise, histogram and save act on that result, and most of them
 * replace it. Binarization starts a new result, whether it comes from a menu item, a slider drag
 * or a two-click selection on the input view. It also enables the contour and filter items, which
 * Open and Undo disable again.
 */
package application;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;

import javafx.application.Application;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import javax.imageio.ImageIO;

public class Main extends Application {

    /**
     * originalImage feeds the input view, binarization and the grayscale window; proccessedImage
     * is replaced by each operation, so operations build on one another.
     */
    Image originalImage, proccessedImage;
    Stage primaryStage;
    Scene scene;
    /**
     * Each flag keeps at most one histogram or grayscale window open; it is set when the window is
     * shown and cleared from that window's close request.
     */
    boolean isHistogramShowed = false, isGrayScaleShowed = false;
    FXMLLoader loader;
    MyGuiController guiController;
    /**
     * Location that Undo reloads the source from; Open replaces it with the chosen file.
     */
    URI originalImageURI;
    int[][] matrix;

    @Override
    public void start(Stage primaryStage) {
        try {
            this.matrix = new int[3][3];
            // Must run first because it creates loader and scene, which the controller lookup and
            // the width bindings below depend on.
            initRootLayout();
            // The false argument turns off background loading, so width and height are known as
            // soon as the constructor returns; two separate Image objects are made from the same
            // resource.
            originalImage = new Image(getClass().getResource("car.bmp").toExternalForm(), false);
            proccessedImage = new Image(getClass().getResource("car.bmp").toExternalForm(), false);


            guiController = loader.getController();
            guiController.getOutputImageView().setImage(originalImage);
            // Each view's fit width tracks half the scene width, so each view takes half the
            // window width as the window resizes.
            guiController.getOutputImageView().fitWidthProperty().bind(scene.widthProperty().divide(2));
            guiController.getInputImageView().setImage(originalImage);
            // Selection rectangle on the input view: its state lives in this handler, so an odd
            // click stores one corner and the following even click closes the rectangle.
            guiController.getInputImageView().setOnMouseClicked(new EventHandler<MouseEvent>() {
                int clickCount=0;
                Rectangle2D rect;
                int beginX = 0, beginY=0, endX = 0, endY = 0;
                @Override
                public void handle(MouseEvent event) {
                    clickCount++;
                    if (clickCount % 2  == 1){
                        beginX = (int)event.getX();
                        beginY = (int)event.getY();
                    } else {
                        endX = (int)event.getX();
                        endY = (int)event.getY();
                        // Sorting the corners makes begin the top-left and end the bottom-right,
                        // so the user may click the two corners in either order.
                        if (beginX > endX){
                            int swap = endX;
                            endX = beginX;
                            beginX = swap;
                        }
                        if (beginY > endY){
                            int swap = endY;
                            endY = beginY;
                            beginY = swap;
                        }
                        System.out.println("endX:" + endX + " endY:" + endY);

                        PixelReader pixelReader = originalImage.getPixelReader();


                        int originalWidth = (int)originalImage.getWidth();
                        int originalHeight = (int)originalImage.getHeight();
                        System.out.println("original width:" + originalWidth + " original height:" + originalHeight);

                        // scale factors from view coordinates to original image pixels
                        float kof_x = (float)(originalWidth / guiController.getInputImageView().getLayoutBounds().getWidth());
                        float kof_y = (float)(originalHeight / guiController.getInputImageView().getLayoutBounds().getHeight());
                        System.out.println("koff:" + kof_x + " " + kof_y);


                        // View coordinates are scaled to image pixels by the original size over
                        // the view's laid-out size; for an 800-pixel-wide image shown 400 wide,
                        // kof_x is 2.0 and a click at x 150 maps to pixel 300, with fractions
                        // truncated by the int cast.
                        int newImage_x = (int)((beginX) * kof_x);
                        int newImage_y = (int)(beginY * kof_y);
                        int newImage_width = (int)((Math.abs(endX - beginX)) * kof_x);
                        int newImage_height = (int)((Math.abs(endY - beginY)) * kof_y);
                        System.out.println("newImage:" + newImage_x + " " + newImage_y + " " + newImage_width + " " + newImage_height);
                        // Two clicks on the same column or row give a zero-sized rectangle, and
                        // the click pair is dropped without changing the output.
                        if (newImage_width == 0 || newImage_height == 0) return;

                        // Copies the selected pixel block out of the source, and only that block
                        // is passed to binarization.
                        WritableImage newImage = new WritableImage(pixelReader, newImage_x, newImage_y, newImage_width, newImage_height);
                        proccessedImage = MyImage.binaryImage(newImage);
                        guiController.getOutputImageView().setImage(proccessedImage);
                        // Limits the output view to the crop's own pixel height; Undo and Open set
                        // it back to 0, which removes the limit.
                        guiController.getOutputImageView().setFitHeight(proccessedImage.getHeight());
                        guiController.getItemProcessContur().setDisable(false);
                        guiController.getItemProcessFilter().setDisable(false);
                    }
                }
            });
            // Clicking the output view opens a histogram of the current result in a utility
            // window.
            guiController.getOutputImageView().setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    if (isHistogramShowed) return;
                    Stage stage = new Stage();
                    stage.initStyle(StageStyle.UTILITY);
                    stage.setOnCloseRequest(new EventHandler<WindowEvent>()
                    {
                        @Override
                        public void handle(WindowEvent event) {
                            isHistogramShowed = false;
                        }
                    });


                    CategoryAxis categoryAxis=new CategoryAxis();
                    NumberAxis numberAxis=new NumberAxis();
                    categoryAxis.setLabel("Яскравості");

                    BarChart barChart=new BarChart(categoryAxis,numberAxis);
                    barChart.setTitle("Гістограма");

                    XYChart.Series series=new XYChart.Series();

                    // One bar per entry of the array MyImage.getHist returns, labelled by its
                    // index, so the bar count follows that array's length.
                    int[] hist = MyImage.getHist(proccessedImage);

                    for (int i = 0; i < hist.length; i++) {
                        series.getData().add(new XYChart.Data(String.valueOf(i), hist[i]));
                    }


                    barChart.getData().add(series);

                    barChart.autosize();
                    stage.setScene(new Scene(barChart));
                    stage.show();
                    System.out.println("Onclick");
                    isHistogramShowed = true;
                }
            });
            // The grayscale window always works from originalImage, not the current result, and
            // shows three conversions next to each other, each scaled to 400 wide with its aspect
            // ratio kept.
            guiController.getButton_grayscale().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    if (isGrayScaleShowed) return;
                    Stage stage = new Stage();
                    HBox box = new HBox();
                    VBox max_box = new VBox();
                    VBox coff_box = new VBox();
                    VBox other_box = new VBox();
                    stage.initStyle(StageStyle.UTILITY);
                    stage.setOnCloseRequest(new EventHandler<WindowEvent>()
                    {
                        @Override
                        public void handle(WindowEvent event) {
                            isGrayScaleShowed = false;
                        }
                    });
                    Scene grayScaleScene = new Scene(box);

                    Image grey_max = MyImage.grayscaleImageMax(originalImage);
                    Image grey_coff_rgb = MyImage.grayScaleRGBCoff(originalImage);
                    Image grey_other = MyImage.grayscaleImageOther(originalImage);

                    ImageView max_image = new ImageView(grey_max);
                    ImageView coff_image = new ImageView(grey_coff_rgb);
                    ImageView other_image = new ImageView(grey_other);
                    max_image.setPreserveRatio(true);
                    coff_image.setPreserveRatio(true);
                    other_image.setPreserveRatio(true);
                    max_image.setFitWidth(400);
                    coff_image.setFitWidth(400);
                    other_image.setFitWidth(400);

                    // The labels are plain captions; they take no part in the conversions.
                    Label max_label = new Label("MAX(RGB)");
                    Label coff_label = new Label("0.3R+0.59G+0.11B");
                    Label other_label = new Label("0.5*MAX(RGB)+MIN(RGB)");
                    max_box.getChildren().addAll(max_label, max_image);
                    coff_box.getChildren().addAll(coff_label, coff_image);
                    other_box.getChildren().addAll(other_label, other_image);

                    box.getChildren().addAll(max_box, coff_box, other_box);
                    stage.setScene(grayScaleScene);
                    stage.setResizable(false);
                    stage.show();
                    System.out.println("Onclick");
                    isGrayScaleShowed = true;
                }
            });
            guiController.getInputImageView().fitWidthProperty().bind(scene.widthProperty().divide(2));
            // Resolved against the working directory, so Undo before any Open expects the program
            // to run from the project root.
            originalImageURI =  Paths.get("src/main/resources/application/car.bmp").toUri();
            // Binarization always restarts from originalImage, discarding earlier contour, filter
            // or noise steps; with the auto box ticked the one-argument MyImage.binaryImage is
            // used, otherwise the slider value is passed as a float.
            guiController.getItemProcessBinary().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {

                    if (guiController.getCheckboxAutoBinary().isSelected()){
                        proccessedImage = MyImage.binaryImage(originalImage);
                    } else {
                        proccessedImage = MyImage.binaryImage(originalImage, (float)guiController.getRgbSlider().getValue());
                    }
                    guiController.getOutputImageView().setImage(proccessedImage);

                    // A binary result now exists, so the items that act on it become usable.
                    guiController.getItemProcessContur().setDisable(false);
                    guiController.getItemProcessFilter().setDisable(false);
                    
                }
            });
            // Contour, like filter and noise, transforms proccessedImage and stores the output
            // back, so each repeated use works on the previous output.
            guiController.getItemProcessContur().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    proccessedImage = MyImage.counterImageSabel(proccessedImage);
                    guiController.getOutputImageView().setImage(proccessedImage);
                }
            });
            // Saves whatever proccessedImage holds at that moment.
            guiController.getItemSave().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    saveImageToFile(primaryStage, proccessedImage);
                }
            });
            guiController.getItemOpen().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    loadImageFromFile(primaryStage);
                    // A fresh source has no binary result yet, so the items that expect one are
                    // disabled; this runs even when the dialog was cancelled.
                    guiController.getItemProcessContur().setDisable(true);
                    guiController.getItemProcessFilter().setDisable(true);
                }
            });
            guiController.getItemProcessFilter().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // The filtered image becomes the current result, so a later save or contour
                    // uses it.
                    proccessedImage = MyImage.philterImageLogical(proccessedImage);
                    guiController.getOutputImageView().setImage(proccessedImage);

                }
            });
            // Re-runs the same binarization as the Binary menu item on each mouse drag of the
            // slider, giving a live preview of the threshold.
            guiController.getRgbSlider().setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    if (guiController.getCheckboxAutoBinary().isSelected()){
                        proccessedImage = MyImage.binaryImage(originalImage);
                    } else {
                        proccessedImage = MyImage.binaryImage(originalImage, (float)guiController.getRgbSlider().getValue());
                    }
                    guiController.getOutputImageView().setImage(proccessedImage);

                    guiController.getItemProcessContur().setDisable(false);
                    guiController.getItemProcessFilter().setDisable(false);
                }
            });
            guiController.getItemUndo().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    // Reloads from the URI rather than reusing originalImage, giving a fresh Image
                    // as the new result; the input view is left as it is.
                    proccessedImage = new Image(originalImageURI.toString());
                    guiController.getOutputImageView().setImage(proccessedImage);
                    guiController.getItemProcessContur().setDisable(true);
                    guiController.getItemProcessFilter().setDisable(true);
                    guiController.getOutputImageView().setFitHeight(0);
                }
            });
            guiController.getItemProcessNoize().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    proccessedImage = MyImage.NoizeImage(proccessedImage);
                    guiController.getOutputImageView().setImage(proccessedImage);
                }
            });
        } catch(Exception e) {
            // Any exception during setup, such as a missing car.bmp resource, is only printed, and
            // handlers not yet registered at that point stay unregistered.
            e.printStackTrace();
        }
    }

    /**
     * Reads the nine matrix text fields row by row into a new 3x3 array and leaves the matrix
     * field as it is. Integer.parseInt throws NumberFormatException for empty or non-integer text,
     * so every field must hold a whole number.
     */
    public int[][] getMatrix(){
        int[][] result = new int[3][3];
        result[0][0] = Integer.parseInt(guiController.getMatrix11().getText());
        result[0][1] = Integer.parseInt(guiController.getMatrix12().getText());
        result[0][2] = Integer.parseInt(guiController.getMatrix13().getText());
        result[1][0] = Integer.parseInt(guiController.getMatrix21().getText());
        result[1][1] = Integer.parseInt(guiController.getMatrix22().getText());
        result[1][2] = Integer.parseInt(guiController.getMatrix23().getText());
        result[2][0] = Integer.parseInt(guiController.getMatrix31().getText());
        result[2][1] = Integer.parseInt(guiController.getMatrix32().getText());
        result[2][2] = Integer.parseInt(guiController.getMatrix33().getText());
        return result;
    }

    /**
     * Loads VisualConfig.fxml, places it in a new stage with application.css and shows it; loader
     * is kept so start can fetch the controller, and an IOException is printed and leaves scene
     * null.
     */
    public void initRootLayout() {
        try {
            loader = new FXMLLoader(getClass().getResource("VisualConfig.fxml"));
            AnchorPane root = loader.load();
            scene = new Scene(root);
            primaryStage = new Stage();
            primaryStage.setScene(scene);
            scene.getStylesheets().add(getClass().getResource("application.css").toExternalForm());
            primaryStage.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A cancelled dialog returns null and changes nothing. A chosen file becomes the source, the
     * current result and the Undo location, and both views show it; a fit height of 0 removes the
     * limit a crop selection set.
     */
    public void loadImageFromFile(Stage stage){
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Open Resource File");
        File file = fileChooser.showOpenDialog(stage);
        if (file != null) {
            originalImageURI = file.toURI();
            originalImage = new Image(originalImageURI.toString());
            proccessedImage = new Image(originalImageURI.toString());
            guiController.getInputImageView().setImage(originalImage);
            guiController.getOutputImageView().setImage(originalImage);
            guiController.getOutputImageView().setFitHeight(0);
        }
    }

    /**
     * Converts through SwingFXUtils to a BufferedImage and always writes PNG data, whatever
     * extension the chosen name has. Cancelling writes nothing, and any failure is shown in an
     * error alert instead of being thrown.
     */
    public void saveImageToFile(Stage stage, Image image){
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save Resource File");
        File file = fileChooser.showSaveDialog(stage);
        if (file != null) {
            try {
                BufferedImage bufferedImage = SwingFXUtils.fromFXImage(image, null);
                ImageIO.write(bufferedImage, "png", file);
            } catch (Exception e) {
                new Alert(Alert.AlertType.ERROR, e.toString()).showAndWait();
            }
        }
    }

    /**
     * Hands control to the JavaFX launcher, which creates this Application and calls start on the
     * JavaFX application thread.
     */
    public static void main(String[] args) {
        launch(args);
    }
}
