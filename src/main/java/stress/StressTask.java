package stress;

import app.http.HttpException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

/**
 * One task of a load script. Each instance sits in the single TaskList that StressRunner hands to
 * every client thread.
 */
public interface StressTask {
    /**
     * Execute the task.
     * 
     * @param clientData   the state of the client that runs the task
     * @param repeatNum    the number of the round, from 0
     * @param responseSize receives the size of the response
     * @throws HttpException
     * @throws IOException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws InvocationTargetException
     */
    public String execute(ClientData clientData, int repeatNum,
            Counter responseSize) throws HttpException, IOException,
            IllegalAccessException, InstantiationException,
            InvocationTargetException;

    /**
     * The name of this task.
     */
    public String getName();

    /**
     * Append the details of this task.
     */
    public void appendTo(StringBuilder result);

    /**
     * Return the weight of this task.
     */
    public int getWeight();
}
