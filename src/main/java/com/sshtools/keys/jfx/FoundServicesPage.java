/*
 * Shows the SSH services found by the search page as a selectable list, lets the user add or
 * remove hand-entered hosts, and opens the action page for the chosen service. onConfigure takes
 * the shared HostServices from SearchPage, so that page must already be registered in the same
 * tile set. The list is backed directly by HostServices' observable list, so additions and
 * removals made there show up here without copying. Each row is drawn by a reused cell controller
 * that formats the address, port, vendor and comments.
 */
package com.sshtools.keys.jfx;

import com.nervepoint.discoinferno.domain.HostService;
import com.sshtools.jajafx.AbstractTile;
import com.sshtools.jajafx.PageTransition;

import java.text.MessageFormat;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.BorderPane;

import org.controlsfx.control.CheckListView;
import org.kordamp.ikonli.fontawesome5.FontAwesomeSolid;
import org.kordamp.ikonli.javafx.FontIcon;

public class FoundServicesPage extends AbstractTile<KeyUIApp> {

	static final ResourceBundle RESOURCES = ResourceBundle.getBundle(FoundServicesPage.class.getName());

	@FXML
	private CheckListView<HostService> found;

	@FXML
	private Hyperlink next;

	@FXML
	private ContextMenu contextMenu;

	@FXML
	private MenuItem remove;

	private HostServices hostServices;

	private final Profiles profiles = new Profiles();

	public Profiles getProfiles() {
		return profiles;
	}

	public Optional<HostService> getSelectedHostService() {
		return Optional.ofNullable(found.getSelectionModel().getSelectedItem());
	}

	public Optional<Profile> getSelectedProfile() {
		// The selected service is mapped through profiles and then rewrapped with ofNullable, so a
		// null from profiles.get gives an empty Optional, the same as when nothing is selected.
		return Optional.ofNullable(getSelectedHostService().map(h -> profiles.get(h)).orElse(null));
	}

	public void shown() {
		// Makes the visible cells run updateItem again, so they pick up state that changed while
		// the page was hidden, such as which rows carry the user-service star.
		found.refresh();
	}

	@Override
	protected void onConfigure() {
		var wiz = getTiles();
		var searchPage = wiz.getPage(SearchPage.class);
		this.hostServices = searchPage.getHostServices();
		// The binding tracks the live selected-items list, so Next is enabled only while something
		// is selected.
		next.disableProperty().bind(Bindings.isEmpty(found.getSelectionModel().getSelectedItems()));
		found.setItems(hostServices.sshServices());
		found.setCellFactory(f -> new HostServiceCell());
		found.setOnMouseClicked(e -> {
			if (e.getClickCount() == 2)
				next(null);
		});
		// The remove item is worked out again each time the menu opens. Only user-added services
		// can be removed; discovered ones leave it disabled.
		contextMenu.setOnShowing(e -> {
			var sel = found.getSelectionModel().getSelectedItem();
			remove.setDisable(sel == null || !hostServices.isUserHostService(sel));
		});
	}

	@FXML
	private void remove(ActionEvent evt) {
		hostServices.removeUserHostService(found.getSelectionModel().getSelectedItem());
	}

	@FXML
	private void add(ActionEvent evt) {
		getTiles().popup(AddHostPage.class, PageTransition.FROM_TOP);
	}

	@FXML
	private void back(ActionEvent evt) {
		getTiles().remove(this);
	}

	@FXML
	private void next(ActionEvent evt) {
		getTiles().popup(ActionPage.class, PageTransition.FROM_RIGHT);
	}

	/**
	 * The list recycles cells, so each cell owns one controller and one node and updates them in
	 * place rather than building a new graphic for each item.
	 */
	final class HostServiceCell extends ListCell<HostService> {

		private final HostServiceCellController controller = new HostServiceCellController();
		private final Node view = controller.getView();

		@Override
		protected void updateItem(HostService item, boolean empty) {
			super.updateItem(item, empty);
			// Empty rows must clear the graphic, or a recycled cell would keep showing the service
			// it last held.
			if (empty)
				setGraphic(null);
			else {
				controller.setItem(item);
				setGraphic(view);
			}
		}
	}

	final class HostServiceCellController {
		private BorderPane view = new BorderPane();
		private BorderPane innerView = new BorderPane();
		private Label label = new Label();
		private Label info = new Label();
		private Label icon = new Label();

		HostServiceCellController() {
			info.setAlignment(Pos.CENTER_LEFT);
			var gr = FontIcon.of(FontAwesomeSolid.STAR, 32);
			gr.getStyleClass().add("icon-accent");
			icon.setGraphic(gr);
			icon.getStyleClass().add("rpad");
			label.setAlignment(Pos.CENTER_LEFT);
			label.getStyleClass().add("strong");
			innerView.setTop(label);
			innerView.setBottom(info);
			view.setLeft(icon);
			view.setCenter(innerView);
		}

		public Node getView() {
			return view;
		}

		public void setItem(HostService item) {
			// The star icon is shown only for services the user added by hand.
			icon.setVisible(hostServices.isUserHostService(item));
			var ipAddress = item.getAddress().getHostAddress();
			var hostName = item.getAddress().getHostName();
			var port = item.getPort();
			if (port > 0 && port != 22) {
				if (ipAddress.equals(hostName))
					label.setText(ipAddress + ":" + port);
				else
					label.setText(MessageFormat.format("{0} ({1}:{2,number,#})", hostName, ipAddress, port));
			} else {
				if (ipAddress.equals(hostName))
					label.setText(ipAddress);
				else
					label.setText(MessageFormat.format("{0} ({1})", hostName, ipAddress));
			}
			// The second line shows the vendor, followed by the comments when there are any.
			var b = new StringBuilder();
			b.append(item.getVendor());
			if (item.getComments() != null) {
				b.append(' ');
				b.append(item.getComments());
			}
			info.setText(b.toString());
		}
	}

}
