/*
 * Wraps an integer slider whose positions 0..maximum stand for doubles between a lower and an
 * upper bound, spaced evenly or, when isLogScale is set, geometrically. Setting a double clamps it
 * and maps it to the nearest integer position through transformRange. Reading maps the current
 * position back and stores the result in curFloat. A change listener does the same back-mapping
 * whenever the slider moves, so curFloat follows user drags.
 */
package org.renvivel.paos.apes.util;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JSliderDouble extends JSlider
{
  private static final long serialVersionUID = -1519037863876327879L;
  private double curFloat;
  private double minFloat;
  private double maxFloat;
  private boolean isLogScale;

  public JSliderDouble(int orientation, double floatValue, double floatMinimum, double floatMaximum, int maximum, boolean isLogScale)
  {
    // The integer range is fixed here at 0..maximum; the double bounds and value are set
    // afterwards by setAll, before the listener is attached.
    super(orientation, 0, maximum, 0);
    this.isLogScale = isLogScale;
    setAll(floatMinimum, floatMaximum, floatValue);
    addChangeListener(new SliderListener());
  }


  private int rangeValue(double floatValue) {

    // Values outside the bounds are pinned to the nearest end before mapping, so the position
    // never leaves 0..maximum.
    double value = clamp(floatValue, minFloat, maxFloat);

    int min = super.getMinimum();
    int max = super.getMaximum();
    // Example with bounds 1..100, log scale and positions 0..100: the value 10 gives (ln 10 - ln
    // 1)/(ln 100 - ln 1) = 0.5, so position 50.
    value = transformRange(isLogScale, minFloat, maxFloat, value, false, min, max);

    return (int)Math.round(value);
  }


  public double getFloatMinimum() {
    return minFloat;
  }

  public double getFloatMaximum() {
    return maxFloat;
  }

  public double getFloatValue() {
    int value = super.getValue();
    // The stored double is replaced by the one recomputed from the integer position, so the result
    // is quantized; for example, position 50 on a log 1..100 slider gives 1*100^0.5 = 10.
    setFloatValue(transformRange(false, super.getMinimum(),super.getMaximum(), value, isLogScale, minFloat, maxFloat));
    return curFloat;
  }

  public void setFloatMinimum(double value) {
    // The current double is read before the bounds change, so the slider is moved to keep that
    // double within the new range.
    setAll(value, maxFloat, getFloatValue());
  }

  public void setFloatMaximum(double value) {
    setAll(minFloat, value, getFloatValue());
  }

  public void setFloatValue(double value) {
    curFloat = value;
    super.setValue(rangeValue(value));
  }

  private void setAll(double min, double max, double value) {
    minFloat = min;
    maxFloat = max;
    setFloatValue(value);
  }



  private static double clamp(double value, double min, double max) {
    if (value <= min) {
      return min;
    } else if (value >= max) {
      return max;
    } else {
      return value;
    }
  }


  private static double lerp(double min, double max, double range) {
    return min + (max - min)*range;
  }

  private static double gerp(double min, double max, double range) {
    // Geometric interpolation: range 0 gives min, range 1 gives max, and equal steps multiply by
    // the same factor; max/min must be positive for Math.pow to give a real number.
    return min * Math.pow(max/min, range);
  }


  private static double transformRange(boolean isMinLogScale, double min, double max, double value, boolean isMaxLogScale, double newMin, double newMax) {

    if (isMinLogScale) {
      min   = Math.log(min);
      max   = Math.log(max);
      value = Math.log(value);
    }

    // This is the fraction of the way from min to max, taken in log space when the source is
    // logarithmic; it is then spread over the target range linearly or geometrically.
    double rnge = (value - min) / (max-min);

    if (isMaxLogScale) {
      return gerp(newMin, newMax, rnge);
    } else {
      return lerp(newMin, newMax, rnge);
    }
  }


  class SliderListener implements ChangeListener {
    @Override
    public void stateChanged(ChangeEvent e) {
      if (((JSlider)e.getSource()).getValueIsAdjusting()) {
      }
      // Reads the position through the JSlider super methods and maps it back to a double, keeping
      // curFloat in step with each move.
      int value = JSliderDouble.super.getValue();
      double val = transformRange(false, JSliderDouble.super.getMinimum(), JSliderDouble.super.getMaximum(), value, isLogScale, minFloat, maxFloat);
      setFloatValue(val);
    }
  }

}
