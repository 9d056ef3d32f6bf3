package zenverex.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid layouts built on SpringLayout.
 */
public class SpringUtilities {
    /**
     * Lays out the first rows*cols components of a SpringLayout container, row by row, as a grid
     * in which each column is as wide as its widest cell and each row as tall as its tallest, and
     * sizes the container to fit.
     */
    public static void makeCompactGrid(Container parent, int rows, int cols,
                                       int initialX, int initialY, int xPad, int yPad) {
        // The parent must use SpringLayout and hold at least rows*cols components, filled row by
        // row.
        SpringLayout layout = (SpringLayout) parent.getLayout();
        Spring x = Spring.constant(initialX);
        for (int c = 0; c < cols; c++) {
            // The width stays a Spring, so the column keeps following later size changes of its
            // cells.
            Spring width = Spring.constant(0);
            for (int r = 0; r < rows; r++)
                width = Spring.max(width, layout.getConstraints(cell(parent, r, c, cols)).getWidth());
            for (int r = 0; r < rows; r++) {
                SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
                cons.setX(x);
                cons.setWidth(width);
            }
            // After the last column x also includes one trailing xPad, and it becomes the parent's
            // east edge.
            x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
        }
        Spring y = Spring.constant(initialY);
        for (int r = 0; r < rows; r++) {
            Spring height = Spring.constant(0);
            for (int c = 0; c < cols; c++)
                height = Spring.max(height, layout.getConstraints(cell(parent, r, c, cols)).getHeight());
            for (int c = 0; c < cols; c++) {
                SpringLayout.Constraints cons = layout.getConstraints(cell(parent, r, c, cols));
                cons.setY(y);
                cons.setHeight(height);
            }
            // As with x, y ends at initialY plus all row heights plus rows*yPad.
            y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
        }
        SpringLayout.Constraints pCons = layout.getConstraints(parent);
        // Pinning the parent's east and south edges makes its preferred size fit the grid.
        pCons.setConstraint(SpringLayout.EAST, x);
        pCons.setConstraint(SpringLayout.SOUTH, y);
    }

    private static Component cell(Container parent, int row, int col, int cols) {
        return parent.getComponent(row * cols + col);
    }
}
