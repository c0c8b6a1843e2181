/*
 * Plain holder for one item's code, name, description, category and quantity, set once by the
 * constructor and exposed as public mutable fields.
 */
package app.parking;

public final class PayloadItem
{
  public String code;
  public String name;
  public String description;
  public String category;
  public int quantity;
  
  public PayloadItem(final String code, final String name, final String description, final String category, final int quantity)
  {
    this.code = code;
    this.name = name;
    this.description = description;
    this.category = category;
    this.quantity = quantity;
  }
}
