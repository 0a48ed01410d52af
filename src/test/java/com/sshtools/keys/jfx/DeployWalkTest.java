package com.sshtools.keys.jfx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.sshtools.jajafx.AbstractTile;
import com.sshtools.jajafx.Tiles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.config.keys.AuthorizedKeysAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Walks the wizard as a user would, from the search page to deploy and clean runs on a loopback SSH server. */
class DeployWalkTest {
	@TempDir
	Path dir;
	/**
	 * Set once the stage is shown; the click helpers read the current page from it.
	 */
	private Tiles<KeyUIApp> tiles;

	@Test
	void deployThenCleanThenFail() throws Exception {
		var home = System.getProperty("user.home");
		var remote = Files.createDirectories(dir.resolve("remote"));
		var tools = Files.createDirectories(dir.resolve("tools"));
		Files.writeString(tools.resolve("sshteam-unix.sh"), "echo tools");
		var directives = Files.writeString(dir.resolve("directives"), "directive");
		var key = dir.resolve("id_ecdsa");
		// The private half is the identity the profile logs in with, and the public half is the
		// server's only authorized key.
		var pair = KeyPair.genKeyPair(new JSch(), KeyPair.ECDSA, 256);
		pair.writePrivateKey(key.toString());
		pair.writePublicKey(dir.resolve("authorized_keys").toString(), "test");

		var sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(dir.resolve("hostkey")));
		sshd.setPublickeyAuthenticator(new AuthorizedKeysAuthenticator(dir.resolve("authorized_keys")));
		// The SFTP root is the remote folder, so the test can check uploaded files such as
		// .sshteam/sshteam.properties straight on disk.
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(remote));
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.start();
		try {
			// Set before the app is built so its stored state lands in the temp home and the scan
			// probes only this server's port.
			System.setProperty("user.home", dir.toString());
			System.setProperty("sshteam.scan.hosts", "127.0.0.1");
			System.setProperty("sshteam.scan.ports", String.valueOf(sshd.getPort()));
			// Clears stored preferences so a verbose setting left from an earlier run can't make
			// the log check pass.
			KeyUIApp.PREFERENCES.clear();
			var container = KeyUI.KeyUIBuilder.create().withApp(KeyUIApp.class).withAppResources(KeyUIApp.RESOURCES).build();
			container.toolsDirectory = tools;
			tiles = Fx.call(() -> {
				var app = new KeyUIApp();
				@SuppressWarnings("unchecked")
				var content = (Tiles<KeyUIApp>) app.createContent();
				var stage = new Stage();
				stage.setScene(new Scene((Parent) content, 640, 520));
				stage.show();
				return content;
			});

			// The scan finds the server and moves on; verbose progress is switched on in Options.
			Fx.await(() -> tiles.getCurrentPage() instanceof FoundServicesPage);
			// Options is opened through the search page's link while the found page is on top;
			// Back then removes the options tile.
			var options = (OptionsPage) Fx.call(() -> click(tiles.getPage(SearchPage.class), "options"));
			Fx.run(() -> options.verbose.setSelected(true));
			click("back");

			var found = tiles.getPage(FoundServicesPage.class);
			// Rows may show after the page does, so this waits for a label with this server's
			// address and port.
			Fx.await(() -> found.lookupAll(".label").stream()
					.anyMatch(l -> String.valueOf(((Label) l).getText()).contains("127.0.0.1:" + sshd.getPort())));
			Fx.run(() -> {
				((ListView<?>) found.lookup("#found")).getSelectionModel().select(0);
				// Only the key file is left as a way to log in, and the user is tester.
				var profile = found.getSelectedProfile().orElseThrow();
				profile.setUsername("tester");
				profile.setIdentityFile(Optional.of(key));
				profile.setAgentAuthentication(false);
				profile.setPasswordAuthentication(false);
				profile.setDefaultIdentities(false);
			});
			var action = (ActionPage) click("next");
			Fx.run(() -> action.installUpdate.setSelected(true));
			var auth = (AuthenticationPage) click("next");
			Fx.run(() -> auth.directivesFile.setText(directives.toString()));
			var provision = (ProvisionPage) click("next");
			Fx.run(() -> {
				provision.keyServer.setText("keys.test");
				provision.keyServerPort.setText("8443");
				provision.keyServerAuthenticationKey.setText("secret");
				provision.provisionOtherUsers.setSelected(true);
				provision.otherUsers.setText("alice");
			});
			var summary = click("next");
			// The login user comes first, then the extra user typed on the provision page.
			assertEquals("tester,alice on 127.0.0.1:" + sshd.getPort(),
					Fx.call(() -> ((Label) summary.lookup("#deployHostAndPort")).getText()));
			var deploy = finish(click("installOrUpdate"));
			// Verbose lines in the log show that the Options choice reached the run.
			assertTrue(Files.readString(deploy.logPath).contains("[VERBOSE   ]"));
			var props = Files.readString(remote.resolve(".sshteam/sshteam.properties"));
			for (var line : List.of("keyServer=keys.test", "keyServerPort=8443", "authenticationKey=secret", "users=tester,alice"))
				assertTrue(props.contains(line), props);
			assertEquals("echo tools", Files.readString(remote.resolve(".sshteam/sshteam-unix.sh")));
			assertEquals("directive", Files.readString(remote.resolve(".sshteam/sshteam_config")));

			// Start again, and clean: the choices made come back on the new pages, the profile from its store.
			click("next");
			// Next on the finished deploy page, then Start Again, must lead back to the search
			// page.
			assertInstanceOf(SearchPage.class, click("startAgain"));
			click("next");
			Fx.run(() -> ((ListView<?>) tiles.getCurrentPage().lookup("#found")).getSelectionModel().select(0));
			var action2 = (ActionPage) click("next");
			Fx.run(() -> action2.clean.setSelected(true));
			click("next");
			var provision2 = (ProvisionPage) click("next");
			assertEquals("keys.test", provision2.keyServer.getText());
			click("next");
			finish(click("clean"));
			assertFalse(Files.exists(remote.resolve(".sshteam")));

			// A missing tools folder fails the run, and Next stays disabled.
			click("back");
			// Two Backs step away from the clean run; action2 is still held, so its choice can be
			// switched to install.
			click("back");
			Fx.run(() -> action2.installUpdate.setSelected(true));
			container.toolsDirectory = dir.resolve("missing");
			click("next");
			var failed = finish(click("installOrUpdate"));
			assertTrue(Fx.call(() -> failed.lookup("#next").isDisabled()));
			assertTrue(Files.readString(failed.logPath).contains("does not exist"));
		} finally {
			System.setProperty("user.home", home);
			System.clearProperty("sshteam.scan.hosts");
			System.clearProperty("sshteam.scan.ports");
			sshd.stop();
		}
	}

	/** Fires the link of the current page whose text is the page's text for the key, and gives the page then on top. */
	private AbstractTile<?> click(String key) throws Exception {
		return Fx.call(() -> click(tiles.getCurrentPage(), key));
	}

	/**
	 * The bundle named after the page's class gives the link text; a missing key throws
	 * MissingResourceException, and no matching link throws NoSuchElementException.
	 */
	private AbstractTile<?> click(AbstractTile<?> page, String key) {
		var text = ResourceBundle.getBundle(page.getClass().getName()).getString(key);
		page.lookupAll(".hyperlink").stream().map(Hyperlink.class::cast).filter(h -> text.equals(h.getText()))
				.findFirst().orElseThrow().fire();
		return tiles.getCurrentPage();
	}

	/** Waits until the deploy page's run ends. */
	private DeployPage finish(AbstractTile<?> page) throws Exception {
		// A run is over once Back is enabled again; Fx.await gives up after about 30 seconds of
		// polling.
		var deploy = (DeployPage) page;
		Fx.await(() -> !deploy.lookup("#back").isDisabled());
		return deploy;
	}
}
