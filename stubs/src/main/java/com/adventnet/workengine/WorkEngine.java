// Stand-in for the maker's work engine: runs the workflows of <server root>/conf/workflows.xml
// (each a list of task classes, with <switch> branches on an ObjectStore value) on threads of their own.
package com.adventnet.workengine;

import com.adventnet.persistence.DataObject;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;
import com.adventnet.workengine.scheduler.Scheduler;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.internal.TaskContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WorkEngine {
    private static Logger logger = Logger.getLogger(WorkEngine.class.getName());
    private static WorkEngine instance;

    private Map flows = new HashMap();   // template name -> List of steps (String task class, or Switch)
    private Map templates = Collections.synchronizedMap(new WeakHashMap());  // WorkFlowMessage -> template name
    private ExecutorService threads = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count = 0;
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "WorkFlow-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });
    private Scheduler scheduler;

    /** A <switch object= table= column=> step: the steps of the case whose value matches. */
    private static class Switch {
        String object, table, column;
        Map cases = new HashMap();   // value -> List of steps
    }

    /** The one engine, started on first use. */
    public static synchronized WorkEngine getInstance() {
        if (instance == null) {
            instance = new WorkEngine();
            instance.scheduler = new Scheduler(instance);
        }
        return instance;
    }

    private WorkEngine() {
        File file = new File(com.adventnet.mfw.Starter.getServerRoot(), "conf/workflows.xml");
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if ("workflow".equals(n.getNodeName())) {
                    flows.put(((Element) n).getAttribute("name"), readSteps((Element) n));
                }
            }
            logger.log(Level.INFO, "Work engine read " + flows.size() + " workflows from " + file);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Cannot read the workflows " + file, ex);
        }
    }

    private List readSteps(Element parent) {
        List steps = new ArrayList();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("task".equals(n.getNodeName())) {
                steps.add(((Element) n).getAttribute("class"));
            } else if ("switch".equals(n.getNodeName())) {
                Switch sw = new Switch();
                Element e = (Element) n;
                sw.object = e.getAttribute("object");
                sw.table = e.getAttribute("table");
                sw.column = e.getAttribute("column");
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if ("case".equals(c.getNodeName())) {
                        List caseSteps = readSteps((Element) c);
                        StringTokenizer values = new StringTokenizer(((Element) c).getAttribute("value"), ", ");
                        while (values.hasMoreTokens()) {
                            sw.cases.put(values.nextToken(), caseSteps);
                        }
                    }
                }
                steps.add(sw);
            }
        }
        return steps;
    }

    public Scheduler getScheduler(int id) throws WorkEngineException {
        if (id != 1) {
            throw new WorkEngineException("No scheduler " + id + " (the engine has scheduler 1)");
        }
        return scheduler;
    }

    /** Names the workflow template the message will run. */
    public void initWorkFlowMessage(String templateName, WorkFlowMessage message) {
        if (!flows.containsKey(templateName)) {
            throw new IllegalArgumentException("Unknown workflow " + templateName);
        }
        templates.put(message, templateName);
    }

    public void executeWorkFlow(WorkFlowMessage message) {
        executeWorkFlow(message, null);
    }

    /** Runs the message's workflow on a thread of its own; the listener hears its end. */
    public void executeWorkFlow(WorkFlowMessage message, final WorkFlowResultListener listener) {
        final String name = (String) templates.get(message);
        if (name == null) {
            throw new IllegalStateException("initWorkFlowMessage was not called for this message");
        }
        final ObjectStore store = message.getObjectStore();
        threads.execute(new Runnable() {
            public void run() {
                Throwable failure = null;
                try {
                    runSteps((List) flows.get(name), new TaskContext(store));
                } catch (Throwable t) {
                    failure = t;
                    logger.log(Level.WARNING, "Workflow " + name + " failed", t);
                }
                if (listener != null) {
                    try {
                        synchronized (listener) {   // one flow's end at a time: the code's listeners count them
                            listener.notifyListener(new WorkFlowEvent(name, failure));
                        }
                    } catch (Throwable t) {
                        logger.log(Level.WARNING, "Listener of workflow " + name + " failed", t);
                    }
                }
            }
        });
    }

    /** Same as executeWorkFlow: the stand-in runs no transaction around the tasks. */
    public void executeWorkFlowWithoutTransaction(WorkFlowMessage message, WorkFlowResultListener listener) {
        executeWorkFlow(message, listener);
    }

    private void runSteps(List steps, TaskContext context) throws Exception {
        for (int i = 0; i < steps.size(); i++) {
            Object step = steps.get(i);
            if (step instanceof String) {
                Task task = (Task) Class.forName((String) step).newInstance();
                task.executeTask(context);
                continue;
            }
            Switch sw = (Switch) step;
            Object value = context.getObjectStore().getObject(sw.object);
            if (value instanceof DataObject) {
                value = ((DataObject) value).getFirstRow(sw.table).get(sw.column);
            }
            List caseSteps = (List) sw.cases.get(String.valueOf(value));
            if (caseSteps == null) {
                throw new Exception("No case for " + sw.object + " = " + value);
            }
            runSteps(caseSteps, context);
        }
    }
}
