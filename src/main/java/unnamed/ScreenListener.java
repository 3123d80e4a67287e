package unnamed;

// callbacks that buttons send to their owner, each with the button's id
public interface ScreenListener
{
	public void onScreenChange(int gameState);

 public abstract void onButtonClicked(int buttonId);

	public abstract void onButtonHover(int buttonId);

}
