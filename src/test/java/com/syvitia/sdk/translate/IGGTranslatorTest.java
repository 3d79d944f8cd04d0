/*
 * Tests of IGGTranslator against the local game server, whose answers, as asserted here, prefix
 * each text with "[fr] " and report the source language. Result is the listener: it keeps either
 * the translation set or the error with the sources handed back, and await waits for one of the
 * two. One test covers single, ordered and named texts. The other covers a refused signature and
 * an unreachable server, each reported with an underlying exception.
 */
package com.syvitia.sdk.translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.drarizo.server.GameServer;
import com.drarizo.tank.MainActivity;
import com.drarizo.tank.R;
import com.drarizo.tank.Wait;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IGGTranslatorTest {
    private String server;

    /** What the listener was told: a set, or an error with the sources. */
    static class Result implements IGGTranslatorListener {
        IGGTranslationSet set;
        IGGException error;
        List<IGGTranslationSource> sources;

        public void onTranslated(IGGTranslationSet translationSet) {
            set = translationSet;
        }

        public void onFailed(IGGException exception, List<IGGTranslationSource> sources) {
            error = exception;
            this.sources = sources;
        }

        Result await() throws InterruptedException {
            // Returns once either callback has run; a listener that is never called leaves the
            // test waiting.
            Wait.until(() -> set != null || error != null);
            return this;
        }
    }

    @Before
    public void startGame() throws Exception {
        server = GameServer.start();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static IGGTranslator translator(String source) {
        // Translates into French at the SND IDC for this game; with a null source language, the
        // server's detected language is what the tests see.
        return new IGGTranslator(DRARIZOConstant.IGGIDC.SND, DRARIZO.sharedInstance().getGameId(), source, "fr");
    }

    @Test
    public void translatesATextTextsInOrderAndNamedTextsWithTheDetectedLanguage() throws Exception {
        Result one = new Result();
        translator(null).translateText(new IGGTranslationSource("Hello"), one);
        // Index 0 is the one text sent, and the server detected "en".
        IGGTranslation hello = one.await().set.getByIndex(0);
        assertEquals(Arrays.asList("[fr] Hello", "fr", "en", "Hello"),
                Arrays.asList(hello.getText(), hello.getLanguage(), hello.getSourceLanguage(), hello.getSourceText()));

        Result texts = new Result();
        translator(null).translateTexts(Arrays.asList(new IGGTranslationSource("Hi"), new IGGTranslationSource("你好")), texts);
        // Index 1 is the second source in the list, so order is kept; its language was detected as
        // "zh".
        IGGTranslation second = texts.await().set.getByIndex(1);
        assertEquals(Arrays.asList("[fr] 你好", "zh", "你好"), Arrays.asList(second.getText(), second.getSourceLanguage(), second.getSourceText()));

        Result named = new Result();
        translator("ru").translateNamedTexts(Arrays.asList(new IGGTranslationNamedSource("title", "Привет"),
                new IGGTranslationNamedSource("body", "Огонь!")), named);
        // Named sources give a NAME set that is looked up by name, and the given source "ru" is
        // reported back.
        assertEquals(DRARIZOConstant.IGGTranslationType.NAME, named.await().set.getType());
        IGGTranslation body = named.set.getByName("body");
        assertEquals(Arrays.asList("[fr] Огонь!", "ru", "Огонь!"), Arrays.asList(body.getText(), body.getSourceLanguage(), body.getSourceText()));
    }

    @Test
    public void aRefusedSignatureOrAnUnreachableServerFailsWithTheSources() throws Exception {
        List<IGGTranslationSource> sources = Arrays.asList(new IGGTranslationSource("Hello"));
        // The translator is built while a different secret key is set, and the real key is put
        // back right after, so the refusal below shows the translator keeps the key it saw when it
        // was constructed.
        DRARIZO.sharedInstance().setSecretKey("00112233445566778899aabbccddeeff");
        IGGTranslator wrongKey = translator(null);
        DRARIZO.sharedInstance().setSecretKey(RuntimeEnvironment.getApplication().getString(R.string.drarizo_secret_key));
        Result refused = new Result();
        wrongKey.translateTexts(sources, refused);
        assertEquals("250101", refused.await().error.getCode());
        // The 250101 error wraps the server's 401 refusal.
        assertEquals("401", refused.error.getUnderlyingException().getCode());
        // The very list passed in is handed back, not a copy.
        assertSame(sources, refused.sources);

        try (ServerSocket socket = new ServerSocket(0)) {
            // The socket closes when the try ends, leaving a port that refuses connections.
            System.setProperty(GameServer.SETTING, "http://127.0.0.1:" + socket.getLocalPort());
        }
        Result unreachable = new Result();
        try {
            translator(null).translateTexts(sources, unreachable);
            // Waited on inside the try so the server setting is restored only after the answer
            // arrives.
            unreachable.await();
        } finally {
            System.setProperty(GameServer.SETTING, server);
        }
        assertEquals("250102", unreachable.error.getCode());
        // An unreachable server gives 250102, wrapping the network code 4000.
        assertEquals("4000", unreachable.error.getUnderlyingException().getCode());
    }
}
