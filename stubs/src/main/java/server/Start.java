package server;

import com.ericsson.cms.sites.core.SiteManager;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.export.ExportPlugin;
import com.ericsson.cms.sites.export.SiteExportException;
import com.ericsson.cms.sites.export.SiteExportManager;
import com.ericsson.cms.sites.monitoring.TitleStatusManager;

import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.command.ActiveMQMessage;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;

/**
 * Stand-in for the JBoss server's part: binds the sites data source and SiteManager in JNDI, injects
 * and starts the beans, then runs one command:
 * plugins, export SITE_ID STATUS[,STATUS...] [FILE], or message FILE.
 */
public class Start {

    public final JdbcDataSource dataSource = new JdbcDataSource();
    public final SiteManager siteManager = new SiteManager();
    public final SiteExportManager siteExportManager = new SiteExportManager();
    public final TitleStatusManager titleStatusManager;

    public Start(String dbUrl) throws Exception {
        System.setProperty("com.tandbergtv.cms.product.dir", System.getProperty("com.tandbergtv.cms.product.dir", "target/classes"));
        // Names are bound in an in-memory simple-jndi context, shared by every InitialContext made
        // in this JVM, rather than in the server's naming service, so they last only while this
        // process runs.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");

        dataSource.setURL(dbUrl);
        try (Connection connection = dataSource.getConnection()) {
            for (String script : new String[] { "/sites.sql", "/titles.sql" }) {
                RunScript.execute(connection, new InputStreamReader(Start.class.getResourceAsStream(script), StandardCharsets.UTF_8));
            }
        }
        Context context = new InitialContext();
        context.rebind("java:/DefaultDS", dataSource);
        inject(siteManager, Resource.class, dataSource);
        context.rebind("cms/SiteManager/local", siteManager);
        inject(siteExportManager, EJB.class, siteManager);
        siteExportManager.start();
        titleStatusManager = new TitleStatusManager();
        titleStatusManager.init();
    }

    /**
     * Unlike a Java EE container, which resolves each annotated field by its name or type and also
     * fills annotated fields declared in superclasses, this sets every field declared on the
     * bean's own class that carries the annotation to the one given value.
     */
    private static void inject(Object bean, Class<? extends Annotation> annotation, Object value) throws Exception {
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(annotation)) {
                field.setAccessible(true);
                field.set(bean, value);
            }
        }
    }

    // The message that the queue would hand on: results_count is an int property, the others strings.
    public static Message message(Properties properties) throws JMSException {
        ActiveMQMessage message = new ActiveMQMessage();
        for (String name : properties.stringPropertyNames()) {
            if (name.equals("results_count")) {
                message.setIntProperty(name, Integer.parseInt(properties.getProperty(name)));
            } else {
                message.setStringProperty(name, properties.getProperty(name));
            }
        }
        return message;
    }

    public static void main(String[] args) throws Exception {
        Start start = new Start(System.getProperty("sites.db.url", "jdbc:h2:./target/sites"));
        if (args[0].equals("plugins")) {
            for (ExportPlugin plugin : start.siteExportManager.getAllPlugins()) {
                System.out.println(plugin.getName() + " " + plugin.getFileExtension() + " " + plugin.getParamNames());
            }
        } else if (args[0].equals("export")) {
            List<DistributionStatus> statuses = new ArrayList<DistributionStatus>();
            for (String status : args[2].split(",")) {
                statuses.add(DistributionStatus.valueOf(status));
            }
            try {
                if (args.length > 3) {
                    start.siteExportManager.exportTitles(Integer.parseInt(args[1]), statuses, args[3]);
                    System.out.println(new File(args[3]).getAbsolutePath());
                } else {
                    System.out.println(start.siteExportManager.exportTitles(Integer.parseInt(args[1]), statuses));
                }
            } catch (SiteExportException e) {
                System.out.println(e.getMessage());
                System.exit(1);
            }
        } else if (args[0].equals("message")) {
            Properties properties = new Properties();
            try (Reader reader = new FileReader(args[1])) {
                properties.load(reader);
            }
            start.titleStatusManager.onMessage(message(properties));
        }
    }
}
