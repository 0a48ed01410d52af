/*
 * Builds either a key-clean or a key-deploy automation from the choices on the earlier wizard
 * pages. It runs that automation on a background thread, shows its progress, and writes the same
 * messages to a temporary log file that the user can save elsewhere. shown starts a run only when
 * none is in progress, and startDeployment locks the links and starts a looping icon animation.
 * The worker thread then calls run, which always ends in stopDeployment; on the FX thread,
 * stopDeployment records failure, closes the log and unlocks the links.
 */
package com.sshtools.keys.jfx;

import com.nervepoint.discoinferno.domain.HostService;
import com.sshteam.lib.AbstractSshKeyCleanAutomationBuilder;
import com.sshteam.lib.KDeployConstants;
import com.sshteam.lib.SshKeyCleanAutomation;
import com.sshteam.lib.SshKeyCleanAutomationBuilder;
import com.sshteam.lib.SshKeyDeployAutomationBuilder;
import com.sshtools.jajafx.AbstractTile;
import com.sshtools.jajafx.AppPrompter;
import com.sshtools.jajafx.FXUtil;
import com.sshtools.jajafx.PageTransition;
import com.sshtools.jajafx.SequinsProgress;
import com.sshtools.sequins.InterruptableProgress;
import com.sshtools.sequins.Progress;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.Interpolator;
import javafx.animation.ParallelTransition;
import javafx.animation.PauseTransition;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.stage.FileChooser;
import javafx.util.Duration;

import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Acts as its own worker: shown passes this page to a new thread, which executes run.
 */
public class DeployPage extends AbstractTile<KeyUIApp> implements Runnable {

    static final ResourceBundle RESOURCES = ResourceBundle.getBundle(DeployPage.class.getName());

    @FXML
    private FontIcon keyIcon;
    @FXML
    private Label text;
    @FXML
    private Hyperlink back;
    @FXML
    private Hyperlink next;
    @FXML
    private SequinsProgress progress;
    @FXML
    private Hyperlink saveLog;

    /**
     * Built on demand by startAnim and cleared by stopDeployment, so the next run builds one that
     * matches its own mode.
     */
    private Animation anim;

    /* Running state */
    private SshKeyCleanAutomation automation;
    /**
     * Opened with autoflush at the start of each run and closed by stopDeployment, so the log file
     * is complete when saveLog copies it after a run.
     */
    private PrintWriter logWriter;
    /**
     * True from startDeployment until the FX-thread part of stopDeployment. While it is true,
     * back, next and saveLog are disabled and shown will not start another run.
     */
    private boolean running;
    private FileChooser logChooser;
    /**
     * Set when the last run ended with an exception other than interruption; it keeps next
     * disabled, so the only way out of a failed run is back.
     */
    private boolean failed = false;
    /**
     * Read from the action page at the start of each new run; it picks both the automation builder
     * and the animation style.
     */
    private boolean cleaning;
    /**
     * The progress given to the automation: the SequinsProgress view, wrapped first for
     * interruption and then for logging.
     */
    private Progress rootProgress;

    /**
     * Created once in onConfigure and reused by every run; each run truncates and rewrites it.
     */
    Path logPath;

    /**
     * Refreshes the link states when the page is hidden.
     */
    @Override
    public void hidden() {
    	setAvailable();
    }

    @FXML
    private void next(ActionEvent evt) {
    	getTiles().popup(DonePage.class, PageTransition.FROM_RIGHT);
	}
    
    @FXML
    private void back(ActionEvent evt) {
		getTiles().remove(this);
	}

	@Override
	public void run() {
		// Stays completed unless a catch block replaces it; the returns inside the catches still
		// pass through the finally block.
		String finalText = RESOURCES.getString("completed");
		Exception ex = null;
		var underlyingProgress = progress.createProgress(RESOURCES.getString("started"));
		rootProgress = InterruptableProgress.of(underlyingProgress);
		try {
			logWriter = new PrintWriter(Files.newBufferedWriter(logPath), true);
			rootProgress = new LogProgress(rootProgress, logWriter);
			// Runs the whole automation on this worker thread; cancellation arrives as
			// InterruptedException.
			automation.call(rootProgress);
		} catch (InterruptedException ie) {
			/* Cancelled */
			finalText = RESOURCES.getString("cancelled");
			// A cancelled run reports its message at VERBOSE level and is not counted as failed,
			// because ex stays null.
			return;
		} catch (Exception e) {
			// A null exception message is replaced by a fixed English text before formatting.
			finalText = MessageFormat.format(RESOURCES.getString("failed"),
					e.getMessage() == null ? "No message supplied." : e.getMessage());
			ex = e;
			return;
		} finally {
			stopDeployment(finalText, ex, rootProgress);
		}
	}

	@Override
	public void shown() {
		setAvailable();
		var wiz = getTiles();

		// Coming back to the page during a run only refreshes the links; the existing automation
		// keeps going.
		if (!running) {

			var actionPage = wiz.getPage(ActionPage.class);
			cleaning = actionPage.clean.isSelected();
			var provisionPage = wiz.getPage(ProvisionPage.class);
			if (cleaning) {
				keyIcon.setIconCode(FontAwesomeSolid.ERASER);
				var builder = new SshKeyCleanAutomationBuilder();
				configureCommonOptions(builder);
				automation = builder.build();
			} else {
				keyIcon.setIconCode(FontAwesomeSolid.ARROW_DOWN);
				var builder = new SshKeyDeployAutomationBuilder();
				// If the container's tools directory does not exist, a relative tools folder is
				// used instead, when that folder exists. The Unix script and the macOS image are
				// linked into it from a relative build output folder, but only if they are missing
				// in the tools folder and present in the output folder. A failed link surfaces
				// from shown as UncheckedIOException.
				Path toolsDirectory = getContext().getContainer().toolsDirectory;
				if (!Files.exists(toolsDirectory)) {
					var devTools = Paths.get("../key-management-install4j/tools");
					if (Files.exists(devTools)) {
						toolsDirectory = devTools;
						var unixTools = devTools.resolve("sshteam-unix.sh");
						var binUnixTools = Paths.get("../key-management-sshteam/target/media/sshteam-unix.sh").toAbsolutePath().normalize();
						if (!Files.exists(unixTools) && Files.exists(binUnixTools)) {
							try {
								Files.createSymbolicLink(unixTools, binUnixTools);
							}
							catch(IOException ioe) {
								throw new UncheckedIOException(ioe);
							}
						}
						var macTools = devTools.resolve("sshteam-macos.dmg");
						var binMacTools = Paths.get("../key-management-sshteam/target/media/sshteam-macos.dmg").toAbsolutePath().normalize();
						if (!Files.exists(macTools) && Files.exists(binMacTools)) {
							try {
								Files.createSymbolicLink(macTools, binMacTools);
							}
							catch(IOException ioe) {
								throw new UncheckedIOException(ioe);
							}
						}
					}
				}
				if (provisionPage.preventRootLogin.isSelected()) {
					builder.withPreventRootLogin();
				}
				if (provisionPage.confirmConfigChanges.isSelected()) {
					builder.withConfirmConfigChanges();
				}
				if (provisionPage.removePasswordAuthentication.isSelected()) {
					builder.withRemovePasswordAuthentication();
				}
				if (provisionPage.forceSyncronization.isSelected()) {
					builder.withForceSyncronization();	
				}
				// The connecting user is provisioned unless its checkbox is cleared, so this
				// option is an opt-out.
				if (!provisionPage.provisionConnectingUser.isSelected()) {
					builder.withoutProvisionConnectingUser();
				}
				if (provisionPage.provisionOtherUsers.isSelected()) {
					// The other-users text is split on whitespace, with one withUsers call per
					// token; "admin ops" gives two calls, and a blank field gives none.
					var tokens = new StringTokenizer(provisionPage.otherUsers.getText());
					while (tokens.hasMoreTokens()) {
						builder.withUsers(tokens.nextToken());
					}
				}
				builder.withTools(toolsDirectory);
				builder.withAuthenticationKey(
						provisionPage.keyServerAuthenticationKey.getText());

				configureCommonOptions(builder);
				automation = builder.build();
			}
			// The links are locked before the worker thread starts, so back and next are already
			// disabled when the automation begins.
			startDeployment();
			new Thread(this, "Deploy").start();
		}
	}
    
	/**
	 * Creates the temporary log once per page. A shutdown hook deletes it when the JVM exits and
	 * ignores a failed delete. If the file cannot be created, the error is rethrown unchecked.
	 */
	@Override
	protected void onConfigure() {
		try {
			logPath = Files.createTempFile("kdeploy-gui", ".log");
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					Files.delete(logPath);
				} catch (IOException ioe) {
				}
			}));
		} catch (IOException ioe) {
			throw new UncheckedIOException(ioe);
		}
	}

	/**
	 * Applies the settings both builders share: host and port of the selected service, the
	 * selected profile's authentication choices, the key server details from the provision page,
	 * and the directives files. Throws IllegalStateException when no host service or no profile is
	 * selected.
	 */
	private void configureCommonOptions(AbstractSshKeyCleanAutomationBuilder<?, ?> builder) {
		var wiz = getTiles();
		var provisionPage = wiz.getPage(ProvisionPage.class);
		var foundServicesPage = wiz.getPage(FoundServicesPage.class);
		var authenticationPage = wiz.getPage(AuthenticationPage.class);
		HostService selectedHost = foundServicesPage.getSelectedHostService().orElseThrow(
				() -> new IllegalStateException("No host is selected."));
        var selectedProfile = foundServicesPage.getSelectedProfile().
        		orElseThrow( () -> new IllegalStateException("No host is selected."));
		builder.withPrompter(new AppPrompter(getTiles(), RESOURCES));
		builder.withHost(selectedHost.getAddress().getHostName());
		builder.withAgentSocket(FXUtil.emptyPathIfBlankString(getContext().getContainer().getAppPreferences().get("agentSocket", "")));
		builder.withPort(selectedHost.getPort());
		if (getContext().getContainer().getAppPreferences().getBoolean("verbose", false))
			builder.withVerboseProgress();
		if (!selectedProfile.isAgentAuthentication()) {
			builder.withoutAgentAuthentication();
		}
		if (!selectedProfile.isPasswordAuthentication()) {
			builder.withoutPasswordAuthentication();
		}
		if (!selectedProfile.isDefaultIdentities()) {
			builder.withoutDefaultIdentities();
		}
		selectedProfile.getIdentityFile().ifPresent(builder::withIdentityFile);
		// An empty username falls back to root, matching the prompt shown on the authentication
		// page.
		builder.withUsername(selectedProfile.getUsername().equals("") ? "root" : selectedProfile.getUsername());
		builder.withKeyServer(FXUtil.textOrPrompt(provisionPage.keyServer));
		builder.withKeyServerPort(FXUtil.intTextfieldValue(provisionPage.keyServerPort));
		
		// The default directives come from this relative path when it exists, and otherwise from
		// conf/sshteam_config under the registered app's directory.
		var devConfig = Path.of("../key-management-install4j/conf/sshteam_config");
		if (Files.exists(devConfig)) {
			builder.withDefaultDirectivesFile(devConfig);
		}
		else {
			builder.withDefaultDirectivesFile(getContext().getContainer().getRegisteredApp().getDir().resolve("conf/sshteam_config"));
		}
		// With no directives file typed, the automation is told to update the cached default
		// directives file and use it. A typed path is used as given, without the update flag.
		if (!authenticationPage.directivesFile.getText().equals("")) {
			builder.withDirectivesFile(Path.of(authenticationPage.directivesFile.getText()));
		}
		else {
			builder.withUpdateDirectivesFile();
			builder.withDirectivesFile(KDeployConstants.DEFAUL_CACHED_DIRECTIVES_FILE);
		}
		if(provisionPage.backupConfiguration.isSelected()) {
			builder.withBackupConfiguration();
		}
	}

	/**
	 * Copies the current temporary log to a file the user picks. The chooser is reused, so each
	 * save starts in the folder of the previous one. I/O errors are printed and shown in an error
	 * alert.
	 */
	@FXML
	private void saveLog(ActionEvent evt) {
		if(logChooser == null) {
			logChooser = new FileChooser();
			logChooser.setInitialDirectory(Paths.get(System.getProperty("user.home")).toFile());
		}
		// The suggested name carries the current time, formatted as year, month and day, then
		// hours, minutes and seconds.
		logChooser.setInitialFileName("kdeploy-" + new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(new Date()) + ".log");
		logChooser.setTitle(RESOURCES.getString("saveLog.choose.title"));
		var selectedFile = logChooser.showSaveDialog(getScene().getWindow());
		
		if(selectedFile != null) {
			logChooser.setInitialDirectory(selectedFile.getParentFile());
			try(var out = Files.newOutputStream(selectedFile.toPath()); 
					var in =  Files.newInputStream(logPath)) {
				in.transferTo(out);
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
				new Alert(Alert.AlertType.ERROR, MessageFormat.format(RESOURCES.getString("saveLog.failed"), ioe.getLocalizedMessage())).showAndWait();
			}
		}
	}
	
	/**
	 * The key icon is visible only while a run is going; next also stays disabled after a failed
	 * run.
	 */
	private void setAvailable() {
		keyIcon.setVisible(running);
		back.setDisable(running);
		next.setDisable(running || failed);
		saveLog.setDisable(running);
	}

	private void startDeployment() {
		running = true;
		failed = false;
		// Opacity is reset because the deploy animation's fades may have left the icon transparent
		// when the previous run stopped.
		keyIcon.setOpacity(1.0);
		setAvailable();
		startAnim();
	}

	private void startAnim() {
		// Each animation's onFinished calls startAnim again, which replays the same non-null
		// animation, so it loops until stopDeployment stops and clears it.
		if (anim == null) {
			if(cleaning) {
				// Random erase anim
				var animData  =  new int[] { 80 ,250 ,10 ,160 ,130 ,240 ,25 ,90 ,188 ,210 ,45 ,30 ,220 ,170 ,128 ,40 ,250 ,120 };
				var tr = new SequentialTransition();
				// The array is read in pairs as x and y targets, each offset by -128, giving nine
				// moves of 0.2 seconds followed by a one-second pause. The first pair, 80 and 250,
				// moves the icon to (-48, 122).
				for(var i = 0 ; i < animData.length; i+=2) {
					var t1 = new TranslateTransition(Duration.seconds(0.2f));
					t1.setToX(-128 + animData[i]);
					t1.setToY(-128 + animData[i+1]);
					tr.getChildren().add(t1);	
				}
				tr.getChildren().add(new PauseTransition(Duration.seconds(1)));
				tr.setInterpolator(Interpolator.EASE_BOTH);
				// Child transitions have no node of their own, so they animate the node set on the
				// enclosing sequence, here the key icon.
				tr.setNode(keyIcon);
				tr.setOnFinished(evt -> startAnim());
				anim = tr;
			}
			else {
				// Keys in
				var t1 = new TranslateTransition(Duration.seconds(3));
				// The icon drops from y -128 to 0 while fading from full to zero opacity over
				// three seconds. It then moves back up to -128 over the default translate duration
				// and fades in over a quarter second.
				t1.setFromX(0);
				t1.setToX(0);
				t1.setFromY(-128);
				t1.setToY(0);
				var f1 = new FadeTransition(Duration.seconds(3));
				f1.setFromValue(1);
				f1.setToValue(0);
				var tp = new ParallelTransition(t1, f1);
				// Keys out
				var t2 = new TranslateTransition();
				t2.setToX(0);
				t2.setToY(-128);
				var f2 = new FadeTransition(Duration.seconds(0.25));
				f2.setFromValue(0);
				f2.setToValue(1);
				var tr = new SequentialTransition(tp, t2, f2);
				tr.setInterpolator(Interpolator.EASE_BOTH);
				tr.setNode(keyIcon);
				tr.setOnFinished(evt -> startAnim());
				anim = tr;
			}
		}
		anim.play();
	}

	/**
	 * Called from the worker's finally block. Every state change is posted to the FX thread,
	 * because the changes touch controls and the flags that setAvailable reads.
	 */
	private void stopDeployment(String finalText, Exception ex, Progress progress) {
		

		Platform.runLater(() -> {
			failed = ex != null;
			progress.message(ex == null ? Progress.Level.VERBOSE : Progress.Level.ERROR, finalText);
			progress.progressed(100);
			// Clearing anim makes the next startAnim build a fresh animation for the mode of the
			// next run.
			anim.stop();
			anim = null;
			if (ex != null)
				ex.printStackTrace(System.err);

			running = false;
			setAvailable();
			// The log writer is closed only here, after the final message has gone through the
			// logging progress.
			logWriter.close();
		});
	}
}
