/*
 * Adapts GoatCraft.Update to the scheduler, which runs it every tick.
 */
package me.bram0101.goatcraft;

import java.util.TimerTask;

public class UpdaterTask extends TimerTask
{
    GoatCraft plugin;
   
    public UpdaterTask(GoatCraft plugin)
    {
        this.plugin = plugin;
    }
   
    public void run() {
       
     plugin.Update();
       
    }
}
