/*
 * Paints a one-line issue header. The key is drawn as a large title on the left, followed by
 * status and resolution as icon plus text. The updated and created dates are right-aligned from
 * the right edge, and each date is shown only if it fits unclipped. With no text nothing is
 * painted and the preferred size is zero. The setters only store values.
 */
package jira.client;

import com.jgoodies.forms.layout.Sizes;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

class HeaderLineComponent extends JComponent {
  /**
   * Horizontal gaps in pixels between the title, the fields and the dates.
   */
  private static final int TITLE_GAP = 21;
  private static final int DATE_GAP = 21;
  private static final int FIELD_GAP = 11;
  private static final int VERTICAL_DIALOG_PADDING = 18;

  /**
   * These rectangles are static, so all instances share them. Each paint helper resets them before
   * use.
   */
  private static Rectangle layoutBounds = new Rectangle();
  private static Rectangle textBounds = new Rectangle();
  private static Rectangle iconBounds = new Rectangle();

  private String text;
  private ItemPresentation statusField;
  private ItemPresentation resolutionField;
  private Date createdDate;
  private Date updatedDate;
  private Font titleFont;

  public HeaderLineComponent() {
    updateUI();
  }

  public void updateUI() {
    super.updateUI();
    Font lf = UIManager.getFont("Label.font");
    if (lf == null) {
      assert false;
      lf = Font.decode("Dialog");
      assert lf != null;
    }
    setFont(lf);
    // The title is one and a half times the label font size, for example 12pt becomes 18pt.
    titleFont = lf.deriveFont(1.5F * lf.getSize2D());
    setForeground(UIManager.getColor("Label.foreground"));
    setOpaque(false);
  }

  protected void paintComponent(Graphics g) {
    if (isEmpty())
      return;
    GraphicsUtil.setupRendering(g);

    Dimension size = getSize();
    Font font = getFont();
    FontMetrics fmTitle = g.getFontMetrics(titleFont);
    FontMetrics fm = g.getFontMetrics(font);
    g.setColor(getForeground());
    // Both fonts share the larger ascent as their baseline, so the title and the smaller text sit
    // on one line.
    int baseline = Math.max(fmTitle.getAscent(), fm.getAscent());

    int nextTitleX = 0;
    g.setFont(titleFont);
    int nextLeftX = paintTitle(g, nextTitleX, baseline, fmTitle, size);

    g.setFont(font);
    nextLeftX = paintField(g, statusField, nextLeftX, baseline, fm, size);
    nextLeftX = paintField(g, resolutionField, nextLeftX, baseline, fm, size);
    int nextRightX = size.width;
    // The updated date is placed against the right edge first. The created date gets the remaining
    // space to its left.
    nextRightX = paintDate(g, updatedDate, "Updated", nextLeftX, nextRightX, baseline, fm, size);
    paintDate(g, createdDate, "Created", nextLeftX, nextRightX, baseline, fm, size);
  }

  private int paintTitle(Graphics g, int aTitleX, int baseline, FontMetrics fm, Dimension size) {
    int nextX = aTitleX;
    if (text != null) {
      layoutBounds.setBounds(0, 0, size.width, size.height);
      iconBounds.setBounds(0, 0, 0, 0);
      textBounds.setBounds(0, 0, 0, 0);
      // Text too long for the component width comes back clipped. The next x is the end of the
      // title plus a 21px gap.
      String clipped = SwingUtilities.layoutCompoundLabel(this, fm, text, null, SwingUtilities.TOP, SwingUtilities.LEFT, SwingUtilities.TOP, SwingUtilities.RIGHT, layoutBounds, iconBounds, textBounds, 0);
      g.drawString(clipped, 0, baseline);
      nextX = textBounds.x + textBounds.width + TITLE_GAP;
    }
    return nextX;
  }

  private int paintDate(Graphics g, Date date, String label, int leftX, int rightX, int baseline, FontMetrics fm, Dimension size) {
    int nextRightX = rightX;
    // A date is skipped when the left content has already reached the right limit.
    if (date != null && rightX > leftX) {
      String text;
      String clipped;

      int top = baseline - fm.getAscent();
      layoutBounds.setBounds(leftX, top, rightX - leftX, size.height - top);
      iconBounds.setBounds(0, 0, 0, 0);
      textBounds.setBounds(0, 0, 0, 0);
      // For example "Updated" followed by two spaces and the formatted date.
      text = label + "  " + DateFormats.formatDate(date);
      clipped = SwingUtilities.layoutCompoundLabel(this, fm, text, null, SwingUtilities.TOP, SwingUtilities.RIGHT, SwingUtilities.CENTER, SwingUtilities.RIGHT, layoutBounds, iconBounds, textBounds, 2);
      // A date that would be clipped is not drawn at all, and the right limit stays as it was, so
      // the created date can still try the same space.
      if (text.equals(clipped)) {
        g.drawString(clipped, textBounds.x, baseline);
        nextRightX = textBounds.x - DATE_GAP;
      }
    }
    return nextRightX;
  }

  private int paintField(Graphics g, ItemPresentation ifc, int nextLeftX, int baseline, FontMetrics fm, Dimension size) {
    int nextX = nextLeftX;
    // A field is skipped once the left position reaches the component width.
    if (ifc != null && nextLeftX < size.width) {
      int top = baseline - fm.getAscent();
      layoutBounds.setBounds(nextLeftX, top, size.width - nextLeftX, size.height - top);
      iconBounds.setBounds(0, 0, 0, 0);
      textBounds.setBounds(0, 0, 0, 0);
      Icon icon = ifc.getIcon();
      String clipped = SwingUtilities.layoutCompoundLabel(this, fm, ifc.getText(), icon, SwingUtilities.TOP, SwingUtilities.LEFT, SwingUtilities.CENTER, SwingUtilities.RIGHT, layoutBounds, iconBounds, textBounds, 2);
      if (icon != null) {
        // The icon's bottom sits 2px below the baseline, clamped so it never starts above the top.
        icon.paintIcon(this, g, iconBounds.x, Math.max(0, baseline - icon.getIconHeight() + 2));
      }
      g.drawString(clipped, textBounds.x, baseline);
      nextX = textBounds.x + textBounds.width + FIELD_GAP;
    }
    return nextX;
  }

  public Dimension getPreferredSize() {
    if (isEmpty())
      return new Dimension(0, 0);
    FontMetrics fm = getFontMetrics(titleFont);
    int height = fm.getAscent() + fm.getDescent();
    int dialogHeight = Sizes.dialogUnitYAsPixel(VERTICAL_DIALOG_PADDING, this);
    // Width 40 is only a minimum. Height is the title's ascent plus descent, plus 18 vertical
    // dialog units converted to pixels.
    return new Dimension(40, height + dialogHeight);
  }

  private boolean isEmpty() {
    return text == null || text.length() == 0;
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setStatusField(ItemPresentation statusField) {
    this.statusField = statusField;
  }

  public void setResolutionField(ItemPresentation resolutionField) {
    this.resolutionField = resolutionField;
  }

  public void setCreatedDate(Date createdDate) {
    this.createdDate = createdDate;
  }

  public void setUpdatedDate(Date updatedDate) {
    this.updatedDate = updatedDate;
  }
}
