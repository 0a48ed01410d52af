/*
 * Stand-in for the jajafx wizard: a stack of pages, the top one shown. Pages are kept top first in a
 * copy-on-write list so getPage can be read from any thread.
 */
package com.sshtools.jajafx;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.animation.TranslateTransition;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

public class Tiles<A extends JajaFXApp<?>> extends StackPane {
	final A app;
	private final List<AbstractTile<?>> pages = new CopyOnWriteArrayList<>();

	public Tiles(A app) {
		this.app = app;
	}

	public <P extends AbstractTile<?>> P popup(Class<P> type) {
		return popup(type, PageTransition.FROM_RIGHT);
	}

	public <P extends AbstractTile<?>> P popup(Class<P> type, PageTransition transition) {
		P page;
		try {
			page = type.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		page.init(this);
		page.onConfigure();
		var prev = getCurrentPage();
		if (prev != null)
			prev.hidden();
		pages.add(0, page);
		getChildren().add(page);
		var anim = new TranslateTransition(Duration.millis(250), page);
		if (transition == PageTransition.FROM_TOP)
			anim.setFromY(-getHeight());
		else
			anim.setFromX(getWidth());
		anim.setToX(0);
		anim.setToY(0);
		anim.setOnFinished(e -> {
			if (prev != null && prev != getCurrentPage())
				prev.setVisible(false);
		});
		anim.play();
		page.shown();
		return page;
	}

	public void remove(AbstractTile<?> page) {
		pop(page);
		showTop();
	}

	public void startAgain() {
		while (pages.size() > 1)
			pop(pages.get(0));
		showTop();
	}

	public <P extends AbstractTile<?>> P getPage(Class<P> type) {
		return pages.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
	}

	public AbstractTile<?> getCurrentPage() {
		return pages.isEmpty() ? null : pages.get(0);
	}

	private void pop(AbstractTile<?> page) {
		page.close();
		pages.remove(page);
		getChildren().remove(page);
	}

	private void showTop() {
		var top = getCurrentPage();
		top.setVisible(true);
		top.shown();
	}
}
