package dorvira;

import javax.swing.JOptionPane;

/**
 * The running program as the welcome screen sees it: its About window and its help page.
 */
class Session
{
    private static final Session session = new Session();

    static Session get()
    {
        return session;
    }

    void showAbout()
    {
        JOptionPane.showMessageDialog(
            WindowManager.getInstance().getActiveFrame(),
            "<html><b>" + Application.getProgramName() + " " + Application.getProgramVersion()
                + "</b><br/>Data plotting and curve fitting.<br/>"
                + Application.getInstance().getProperty("home_page"),
            "About " + Application.getProgramName(),
            JOptionPane.INFORMATION_MESSAGE,
            R.n);
    }

    String getHelpUrl()
    {
        return Application.getInstance().getProperty("wiki_page");
    }
}
