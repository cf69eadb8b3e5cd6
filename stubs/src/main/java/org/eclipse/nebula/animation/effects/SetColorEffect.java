// Stand-in for Nebula animation (not served by Maven Central): only the members this project calls.
package org.eclipse.nebula.animation.effects;

import org.eclipse.nebula.animation.movement.IMovement;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Fades the colour of an object from one colour to another.
 */
public class SetColorEffect extends AbstractEffect {

	/**
	 * Something with a colour, e.g. a control's background.
	 */
	public interface IColoredObject {
		Color getColor();

		void setColor(Color color);

		boolean isDisposed();
	}

	private final IColoredObject control;
	private final RGB src;
	private final RGB dest;

	public SetColorEffect(IColoredObject control, Color src, Color dest, long lengthMilli, IMovement movement, Runnable onStop,
			Runnable onCancel) {
		super(lengthMilli, movement, onStop, onCancel);
		this.control = control;
		this.src = src.getRGB();
		this.dest = dest.getRGB();
	}

	@Override
	public void applyEffect(long currentTime) {
		// The adapter lookup that supplies the object may find none.
		if (control == null || control.isDisposed()) {
			return;
		}
		double position = easingFunction == null ? (length == 0 ? 1 : (double) currentTime / length) : easingFunction.getValue(currentTime);
		control.setColor(new Color(new RGB(step(src.red, dest.red, position), step(src.green, dest.green, position),
				step(src.blue, dest.blue, position))));
	}

	private static int step(int from, int to, double position) {
		return Math.max(0, Math.min(255, (int) Math.round(from + (to - from) * position)));
	}
}
