package unnamed;

// callbacks that buttons send to their owner, each with the button's id
public interface ScreenListener
{
	public void onButtonPressed(int buttonId);

 public abstract void onButtonClicked(int buttonId);

	public abstract void onButtonHeld(int buttonId);

}
