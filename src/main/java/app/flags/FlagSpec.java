/*
 * Immutable pair of settings for one defined flag: whether it consumes the following argument and
 * whether parse insists on it.
 */
package app.flags;

final class FlagSpec
{
  private final boolean takesValue;
  private final boolean required;

  public FlagSpec(boolean takesValue, boolean required)
  {
    this.takesValue = takesValue;
    this.required = required;
  }

  public final boolean isTakesValue()
  {
    return takesValue;
  }

  public final boolean isRequired()
  {
    return required;
  }
}
