package unnamed;

/**
 * Two cells are equal when row, column and filled match; level is not compared, and hashCode is
 * not overridden to match.
 */
public class BoardCell
{
	public boolean equals(Object other)
	{
		boolean result;
	
		if (other instanceof BoardCell)
		{
			BoardCell otherCell = (BoardCell)other;
			
			if ((otherCell.row == row) && (otherCell.column == column)
				&& (otherCell.filled == filled))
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

 public int row, column, level; public boolean filled;

}
