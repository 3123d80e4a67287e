package unnamed;

/**
 * A link between two neighbouring atoms of one colour, at the pixel centre between them. Two links
 * are equal when x, y and vertical match; colorIndex is not compared, and hashCode is not
 * overridden to match.
 */
public class BoardCell
{
	public boolean equals(Object other)
	{
		boolean result;
	
		if (other instanceof BoardCell)
		{
			BoardCell otherCell = (BoardCell)other;
			
			if ((otherCell.x == x) && (otherCell.y == y)
				&& (otherCell.vertical == vertical))
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		else
		{
			// use default behaviour
			result = super.equals(other);
		}
		
		return result;
	}

 public int x, y, colorIndex; public boolean vertical;

}
