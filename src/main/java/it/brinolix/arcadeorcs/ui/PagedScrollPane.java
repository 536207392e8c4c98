/*
 * A horizontal scroll pane that keeps its pages in one internal table and, once the user stops
 * panning, dragging or flinging, snaps so that a page is centred. act sets a pending flag while
 * any motion is going on and calls snapToNearestPage on the first frame after it ends. setWidth
 * keeps every page as wide as the pane.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

public class PagedScrollPane extends ScrollPane {

    private boolean pendingSnap = false;

    private Table content;

    public PagedScrollPane () {
        super(null);
        initContent();
    }

    private void snapToNearestPage() {
        float w = getWidth();
        float currentScroll = getScrollX();
        float maxScrollX = getMaxX();

        // Nothing snaps when the view is at either end of its scroll range.
        if (currentScroll >= maxScrollX || currentScroll <= 0) {
            return;
        }

        Array<Actor> pages = content.getChildren();
        int n = pages.size;

        if (n <= 0) {
            return;
        }

        Actor child = null;
        float pageWidth = 0;
        float visibleLeft = 0;
        // This picks the first page whose midpoint lies right of the scroll position, or the last
        // page if none does. With pages at x 0 and 650, each 600 wide, a scroll of 200 picks the
        // first (threshold 300) and a scroll of 400 the second (threshold 950).
        for (Iterator<Actor> i = pages.iterator(); i.hasNext(); ) {
            child = i.next();
            visibleLeft = child.getX();
            pageWidth = child.getWidth();

            double threshold = visibleLeft + pageWidth * 0.5;
            if (currentScroll < threshold) {
                break;
            }
        }

        // Shifting by half the spare viewport width centres the page: a viewport of 800 and a page
        // of 600 at 650 give 550, and clamping keeps the result between 0 and maxScrollX.
        float snapToX = visibleLeft - (w - pageWidth) / 2;

        snapToX = MathUtils.clamp(snapToX, 0, maxScrollX);
        setScrollX(snapToX);
    }

    private void initContent() {
        content = new Table();
        content.defaults().space(50);

        // super is called here because this class's own setWidget throws.
        super.setWidget(content);
    }

    public void addPage (Actor actor) {
        content.add(actor).expandY().fillY();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (pendingSnap  && !isPanning() && !isDragging() && !isFlinging()) {
            // not panning anymore - initiate scroll
            pendingSnap = false;
            snapToNearestPage();

        } else if (isPanning() || isDragging() || isFlinging()) {
            // panning is about to begin
            pendingSnap = true;
        }
    }

    @Override
    public void setWidget(Actor widget) {
        throw new UnsupportedOperationException("Use PagedScrollPane#addPage.");
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        // content stays null until initContent has run.
        if (content != null) {
            for (Cell<?> cell : content.getCells()) {
                cell.width(width);
            }
            content.invalidate();
        }
    }
}
