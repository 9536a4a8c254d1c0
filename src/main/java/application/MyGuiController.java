/*
 * Holds the controls declared in VisualConfig.fxml, which FXMLLoader injects into the @FXML fields
 * by matching their names. Main fetches them through the getters and attaches every handler
 * itself, so this controller has no behaviour of its own.
 */
package application;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

/**
 * Created by FXMLLoader while the layout loads; Main gets this instance from
 * loader.getController().
 */
public class MyGuiController implements Initializable {


    /**
     * Injected fields stay null until FXMLLoader.load has finished, so the getters return controls
     * only after the layout is loaded.
     */
    @FXML
    private AnchorPane rootLayout;

    @FXML
    private MenuItem button_grayscale;

    @FXML
    private ImageView outputImageView;

    @FXML
    private ImageView inputImageView;

    @FXML
    private HBox hBoxPicrutesBeforeAfter;

    /**
     * When ticked, binarization ignores the slider and uses the one-argument MyImage.binaryImage.
     */
    @FXML
    private CheckBox checkboxAutoBinary;

    @FXML
    private ScrollPane scrollPane;

    /**
     * Its value is passed as the second argument to MyImage.binaryImage whenever the auto checkbox
     * is not ticked.
     */
    @FXML
    private Slider rgbSlider;

    @FXML
    private MenuBar menuBar;

    @FXML
    private Menu menuFile;

    @FXML
    private MenuItem itemProcessBinary;

    /**
     * Main disables this item and the contour item after Open or Undo, and enables both after any
     * binarization.
     */
    @FXML
    private MenuItem itemProcessFilter;

    @FXML
    private MenuItem itemProcessContur;

    @FXML
    private MenuItem itemOpen;

    @FXML
    private MenuItem itemSave;

    @FXML
    private MenuItem itemUndo;

    @FXML
    private MenuItem itemProcessNoize;

    /**
     * Nine fields hold a 3x3 matrix, named by row then column; Main.getMatrix parses each one as
     * an integer.
     */
    @FXML
    private TextField matrix11;

    @FXML
    private TextField matrix12;

    @FXML
    private TextField matrix13;

    @FXML
    private TextField matrix21;

    @FXML
    private TextField matrix22;

    @FXML
    private TextField matrix23;

    @FXML
    private TextField matrix31;

    @FXML
    private TextField matrix32;

    @FXML
    private TextField matrix33;

    /**
     * FXMLLoader needs a public no-argument constructor to create the controller.
     */
    public MyGuiController(){

    }

    public CheckBox getCheckboxAutoBinary() {
        return checkboxAutoBinary;
    }

    public MenuItem getButton_grayscale() {
        return button_grayscale;
    }

    /**
     * Replaces only the stored reference; the control shown in the scene stays the same.
     */
    public void setCheckboxAutoBinary(CheckBox checkboxAutoBinary) {
        this.checkboxAutoBinary = checkboxAutoBinary;
    }

    public ImageView getOutputImageView() {
        return outputImageView;
    }

    public ScrollPane getScrollPane() {
        return scrollPane;
    }

    public Slider getRgbSlider() {
        return rgbSlider;
    }

    public MenuBar getMenuBar() {
        return menuBar;
    }

    public Menu getMenuFile() {
        return menuFile;
    }

    public MenuItem getItemProcessBinary() {
        return itemProcessBinary;
    }

    public MenuItem getItemOpen() {
        return itemOpen;
    }

    public MenuItem getItemUndo() {
        return itemUndo;
    }

    public ImageView getInputImageView() {
        return inputImageView;
    }

    public MenuItem getItemProcessFilter() {
        return itemProcessFilter;
    }

    public MenuItem getItemProcessContur() {
        return itemProcessContur;
    }

    public MenuItem getItemSave() {
        return itemSave;
    }

    public MenuItem getItemProcessNoize() {
        return itemProcessNoize;
    }

    public TextField getMatrix11() {
        return matrix11;
    }

    public TextField getMatrix12() {
        return matrix12;
    }

    public TextField getMatrix13() {
        return matrix13;
    }

    public TextField getMatrix21() {
        return matrix21;
    }

    public TextField getMatrix22() {
        return matrix22;
    }

    public TextField getMatrix23() {
        return matrix23;
    }

    public TextField getMatrix31() {
        return matrix31;
    }

    public TextField getMatrix32() {
        return matrix32;
    }

    public TextField getMatrix33() {
        return matrix33;
    }

    /**
     * Left empty because all wiring happens in Main.start after the layout is loaded.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

    }
}
