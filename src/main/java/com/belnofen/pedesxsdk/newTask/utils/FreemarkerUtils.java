/*
 * Renders FreeMarker templates lazily. format wraps parsing and processing in an Observable, so
 * nothing runs until subscription, and any template syntax or evaluation error arrives as onError.
 */
package com.belnofen.pedesxsdk.newTask.utils;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;
import java.util.concurrent.Callable;

import freemarker.template.Configuration;
import freemarker.template.Template;
import io.reactivex.Observable;

public class FreemarkerUtils {

    /**
     * One configuration is shared by all renders, so its settings apply to every template.
     */
    private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_34);

    /**
     * Renders a FreeMarker template over root.
     */
    public static Observable<String> format(final String template, final Map<String, Object> root) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                StringWriter out = new StringWriter();
                // The template text is parsed anew on every call; the name "task" only identifies
                // it in FreeMarker's own error output.
                new Template("task", new StringReader(template), CONFIGURATION).process(root, out);
                return out.toString();
            }
        });
    }
}
