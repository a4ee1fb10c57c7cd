package dorvira;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A straight line from (x, y) to (x + w, y + h). Both w and h may be negative.
 */
public class LineAnnotation extends PlotColors
{
	public LineAnnotation(Environment environment, ArrowLine line, PlotContext plotContext)
	{
		super(environment,line,plotContext);
	}

	@Override
	public boolean hitTest(Point p)
	{
		// A 5-pixel tolerance is converted with the X scale only and used on both axes. For
		// example, scale 2 gives 2.5 units, so the square is 5 units wide.
		double d = 5 / getView().getScaleX();
		PixelOffset pp = getView().toPlotOffset(p);
		Rectangle2D.Double rectangle = new Rectangle2D.Double(pp.x-d,pp.y-d, d+d, d+d);
		double dx = getDrawing().getDouble("w"), dy = getDrawing().getDouble("h");
		GeneralPath annotation = new GeneralPath();
		annotation.moveTo(getX(), getY());
		annotation.lineTo(getX()+dx,getY()+dy);
		// The test is against the segment, not the box, so a click in an empty corner of a
		// diagonal line misses.
		return annotation.intersects(rectangle);
	}

	@Override
	public boolean containsPoint(Point p) {
		return hitTest(p);
	}

	@Override
	public Rectangle2D getBounds()
	{
		double dx = getDrawing().getDouble("w");
		double dy = getDrawing().getDouble("h");
		// Bounds are normalized. For example, w = -4 gives a rectangle starting at -4 with width
		// 4.
		return new Rectangle2D.Double(Math.min(0,dx), Math.min(0,dy), Math.abs(dx), Math.abs(dy));
	}

	@Override
	protected void paintContent(Graphics2D g, ViewState context)
	{
		g = (Graphics2D)g.create();
		g.transform(getTransform());
		LinePainter.paint(g,getDrawing());
		g.dispose();
	}

	@Override
	protected void paintOutline(Graphics2D g)
	{
		AffineTransform trans = getTransform();
		// The center cross is 3 pixels each way in device space, so its size does not change with
		// zoom.
		Point2D ph = trans.transform(new Point2D.Double(getWidth()/2,getHeight()/2),null);
		int x = (int) Math.round(ph.getX());
		int y = (int) Math.round(ph.getY());
		g.setColor(outlineColor);
		g.drawLine(x-3,y,x+3,y);
		g.drawLine(x,y-3,x,y+3);

		for (int index = 0; index < 2; index++)
			drawOutlineHandle(g,getHandle(index),true);
	}

	@Override
	public void paintSelected(Graphics2D g)
	{
		g = (Graphics2D)g.create();
		// Draw center mark
		AffineTransform trans = getTransform();
		Point2D ph = trans.transform(new Point2D.Double(getWidth()/2,getHeight()/2),null);
		int x = (int) Math.round(ph.getX());
		int y = (int) Math.round(ph.getY());
		g.setColor(selectedColor);
		g.drawLine(x-3,y,x+3,y);
		g.drawLine(x,y-3,x,y+3);
		// Draw the line from start to end
		ph = trans.transform(new Point2D.Double(0,0),null);
		Point2D pp = trans.transform(new Point2D.Double(getWidth(),getHeight()),null);
		g.drawLine((int) Math.round(ph.getX()),(int) Math.round(ph.getY()),(int) Math.round(pp.getX()),(int) Math.round(pp.getY()));
					
		for (int index = 0; index < getHandleCount(); index++)
		{
			drawHandle(g,getHandle(index));
		}
		g.dispose();
	}

	@Override
	protected Point2D getHandlePoint(int index)
	{
		// Any index other than 0 is treated as the end point.
		if (index == 0)
		{
			return new Point2D.Double(0,0);	// Line start
		}
		else
		{
			return new Point2D.Double(getWidth(),getHeight());	// Line end
		}
	}

	@Override
	public int getHandleCursor(int index)
	{
		return Cursor.MOVE_CURSOR;
	}

	@Override
	public int getHandleCount()
	{
		return 2;	// Number of handles
	}

	@Override
	public DragAction createHandleDrag(Iterable elements, int index, Point pt, boolean shiftDown, boolean controlDown, boolean forceFit)
	{
		SnapGuide dragGuideX = null;
		SnapGuide dragGuideY = null;
		// unsnappedX and unsnappedY keep the unsnapped position in plot units. The drag action receives that
		// position, while the edit uses the snapped one.
		double pa = pt.x / getView().getScaleX();
		double qa = pt.y / getView().getScaleY();
		double unsnappedX = pa;
		double unsnappedY = qa;
		double x, y, w, h;
		if (shiftDown)
		{ 
			// Search for snap positions
			dragGuideX = findXGuide(elements,pa);
			if (dragGuideX != null) pa = dragGuideX.getPosition();
			dragGuideY = findYGuide(elements,qa);
			if (dragGuideY != null) qa = dragGuideY.getPosition();
		}
		// X and Y are the grabbed point relative to the parent.
		double X = pa - getParent().getX();
		double Y = qa - getParent().getY();
		if (index == 0)
		{
			// Move the start point
			x = X; y = Y;
			// Moving the start keeps the end fixed. For example, x = 10 and w = 20 (end at 30)
			// with the start moved to 14 give w = 16.
			w = -X + getX() + getWidth();
			h = -Y + getY() + getHeight();
			// Setting controlDown turns off the collapse and the diagonal squaring.
			if (!controlDown)
			{
				// Without a snap guide, collapse a width too small to be visible
				if (dragGuideX == null && Math.abs(w)*getView().getScaleX() < 8.0d)
				{
					// Shifting x by w puts the start on the end's x, so the end stays where it
					// was.
					x += w;	// Compensate shortened width
					w = 0;
				}
				// Idem for y
				if (dragGuideY == null && Math.abs(h)*getView().getScaleY() < 8.0d)
				{
					y += h;	// Compensate shortened height
					h = 0;
				}
				// If both sizes are nearly identical enforce it
				if (dragGuideX == null && dragGuideY == null && Math.abs(Math.abs(h)-Math.abs(w))*getView().getScaleY() < 5.68d)
				{
					// y moves by the same amount that h changes, so the end point stays fixed.
					y += h-Math.signum(h)*Math.abs(w);
					h = Math.signum(h)*Math.abs(w);
				}
			}
		}
		else
		{
			// Move the end point
			x = getX(); y = getY();
			// Moving the end keeps the start fixed, so only w and h change.
			w = X - getX();
			h = Y - getY();
			if (!controlDown)
			{
				// Without a snap guide, collapse a width too small to be visible
				if (dragGuideX == null && Math.abs(w)*getView().getScaleX() < 8.0d)
				{
					w = 0;
				}
				if (dragGuideY == null && Math.abs(h)*getView().getScaleY() < 8.0d)
				{
					h = 0;
				}
				// If both sizes are nearly identical enforce it
				if (dragGuideX == null && dragGuideY == null && Math.abs(Math.abs(h)-Math.abs(w))*getView().getScaleY() < 5.68d)
				{
					h = Math.signum(h)*Math.abs(w);
				}
			}

		}
		String keys[] = {"x", "y", "w","h"}, values[] = {Double.toString(x), Double.toString(y), Double.toString(w), Double.toString(h)};
		 // Disable automatic label positioning in drawing if necessary in order to be able to manually place the label
		if (getDrawing().isAutoLabel() && !getDrawing().hasProperty("manual_pos"))
		{
			// manual_pos is set once and applied immediately, outside the returned edit.
			PropertyChangeEdit propertyChange = new PropertyChangeEdit(getDrawing(), "manual_pos", "true");
			propertyChange.setDescription("Disable Label Auto Positioning");
			propertyChange.apply();
		}
		Command changeDrawing = EditFactory.createEdit(getKey(), getDrawing(), keys, values, "Move Drawing");
		return new DragAction(this, changeDrawing,
		dragGuideX,
		dragGuideY,
		null, null,
		unsnappedX * getView().getScaleX(),
		unsnappedY * getView().getScaleY());
	}

	@Override
	public DragAction createMoveDrag(Iterable elements, PixelOffset delta, boolean snapToObjects, PixelOffset start)
	{
		SnapGuide dragGuideX = null;
		SnapGuide dragGuideY = null;
		// Compute delta relative to pan/zoom
		double dx = (delta.x) / getView().getScaleX();
		double dy = (delta.y) / getView().getScaleY();
		// Compute new position
		double x = getX() + dx;
		double y = getY() + dy;
		if (snapToObjects)
		{
			// Snap to other objects
			// Search for snap positions
			dragGuideX = findXGuide(elements,x);
			if (dragGuideX != null)
			{
				// Snap to left boundary
				x = dragGuideX.getPosition();
			}
			else
			{
				// The right end is tried only when the left end found no guide. With a negative w,
				// this "right" end lies to the left.
				dragGuideX = findXGuide(elements,x+getWidth());
				if (dragGuideX != null)
				{
					// Snap to right boundary
					x = dragGuideX.getPosition() - getWidth();
				}
			}
			// Idem for y
			dragGuideY = findYGuide(elements,y);
			if (dragGuideY != null)
			{
				y = dragGuideY.getPosition();
			}
			else
			{
				dragGuideY = findYGuide(elements,y+getHeight());
				if (dragGuideY != null)
				{
					y = dragGuideY.getPosition() - getHeight();
				}
			}
		}
		// Created actual points after snap points have been searched for and applied
		double pa = x;
		double qa = y;

		double ax = pa - getParent().getX();
		double ay = qa - getParent().getY();

		String keys[] = {"x", "y"};
		String values[] = {Double.toString(ax), Double.toString(ay)};
		// Disable automatic label positioning in drawing if necessary in order to be able to manually place the label
		if (getDrawing().isAutoLabel() && !getDrawing().hasProperty("manual_pos"))
		{
			PropertyChangeEdit propertyChange = new PropertyChangeEdit(getDrawing(), "manual_pos", "true");
			propertyChange.setDescription("Disable Label Auto Positioning");
			propertyChange.apply();
		}
		Command changeSelected = EditFactory.createEdit(getKey(), getDrawing(), keys, values, "Move Drawing");
		return new DragAction(this, changeSelected,
		dragGuideX,
		dragGuideY,
		null, null,
		pa * getView().getScaleX(),
	    qa * getView().getScaleY());
	}
}
