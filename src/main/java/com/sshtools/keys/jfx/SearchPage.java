/*
 * Opening page that scans for SSH services. A HostServices instance reports when it becomes active
 * or inactive. A listener turns that into starting or stopping a wandering magnifying-glass
 * animation and the restart button's state. Next is enabled once any service is found. When a scan
 * ends with results while this page is still current, the app moves on to FoundServicesPage
 * automatically.
 */
package com.sshtools.keys.jfx;

import com.sshtools.jajafx.AboutPage;
import com.sshtools.jajafx.AbstractTile;
import com.sshtools.jajafx.PageTransition;
import com.sshtools.jajafx.SequinsProgress;

import java.util.ResourceBundle;

import javafx.animation.Interpolator;
import javafx.animation.TranslateTransition;
import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.util.Duration;

import org.kordamp.ikonli.javafx.FontIcon;

public class SearchPage extends AbstractTile<KeyUIApp> {
	
	static final ResourceBundle RESOURCES = ResourceBundle.getBundle(SearchPage.class.getName());
	
	private TranslateTransition anim;
	@FXML
	private FontIcon magnifyingGlass;
	@FXML
	private Label text;
	@FXML
	private Hyperlink next;
	
	@FXML
	private Hyperlink about;
	@FXML
	private Hyperlink restartScan;
	
	@FXML
	private SequinsProgress progress;
	private HostServices hostServices; 
	

	@Override
	protected void onConfigure() {
		// The progress entry is passed as a supplier, so HostServices decides when to create it
		// and gives it the localized label.
		this.hostServices = new HostServices(() -> progress.createProgress( SearchPage.RESOURCES.getString("findingSshServices")));
		// The listener is registered before start() is called below, so the first change of the
		// active flag is not missed.
		hostServices.activeProperty().addListener(( observable, oldValue, newValue) -> {
			if(newValue)
				startScanning();
			else
				stopScanning();
		});
		
		next.disableProperty().bind(Bindings.isEmpty(hostServices.sshServices()));
		
		hostServices.start();
	}
	
	public final HostServices getHostServices() {
		return hostServices;
	}


	@FXML
	private void about(ActionEvent evt) {
		getTiles().popup(AboutPage.class);
	}

	@FXML
	private void options(ActionEvent evt) {
		getTiles().popup(OptionsPage.class);
	}

	@FXML
	private void next(ActionEvent evt) {
		getTiles().popup(FoundServicesPage.class, PageTransition.FROM_RIGHT);
	}

	@FXML
	private void add(ActionEvent evt) {
		// Stacking both pages means that going back from AddHostPage lands on the found-services
		// list.
		getTiles().popup(FoundServicesPage.class, PageTransition.FROM_RIGHT);
		getTiles().popup(AddHostPage.class, PageTransition.FROM_RIGHT);
	}

	@FXML
	private void restartScan(ActionEvent evt) {
		hostServices.refresh();
	}

	private void stopScanning() {
		restartScan.setDisable(false);
		
		if(hostServices.sshServices().isEmpty())
			text.setText(RESOURCES.getString("completedTextNoResults"));
		else {
			text.setText(RESOURCES.getString("completedText"));
			// The page only advances when the user is still looking at this page, so a scan that
			// finishes in the background does not pull them away from another page.
			if(getTiles().getCurrentPage() instanceof SearchPage) {
				getTiles().popup(FoundServicesPage.class, PageTransition.FROM_RIGHT);
			}
		}
		// stop() does not fire onFinished, which ends the chain of self-restarting moves.
		anim.stop();
	}

	private void startScanning() {
		restartScan.setDisable(true);
		// The transition is created once and reused, and each call only picks a new target.
		if(anim == null) {
			anim = new TranslateTransition();
			anim.setDuration(Duration.seconds(0.5));
			anim.setNode(magnifyingGlass);
		}
		// Each target offset is in the range -128 to 128. For example, a random value of 0.25
		// gives -128 + 64 = -64.
		anim.setToX(-128 + Math.random() * 256);
		anim.setToY(-128 + Math.random() * 256);
		anim.setInterpolator(Interpolator.EASE_BOTH);
		// Chaining the next move from onFinished keeps the glass wandering every half second until
		// stopScanning runs.
		anim.setOnFinished(event -> startScanning());
		anim.play();
	}

}
