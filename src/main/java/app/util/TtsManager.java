package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.speech.tts.TextToSpeech;

import app.vocab.ReviewSettings;
import app.vocab.Word;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

// Wraps Android TextToSpeech lifecycle and voice/engine fallback logic.
public class TtsManager implements TextToSpeech.OnInitListener {

    // Synthesis utterance identifier for completion callback tracking.
    private final String utteranceId = "speakcomplete" ;

    // TextToSpeech instance and initialization state.
    private TextToSpeech tts ;
    private boolean ready ;
    private boolean voicesLoaded ;
    private boolean firstVoiceLoad ;

    // Available engines and voices.
    private List engines ;
    private ArrayList engineLabels ;
    private List engineNames ;
    private ArrayList voices ;

    // Indexes for current engine/voice selection.
    private int engineIndex ;
    private int voiceIndex ;
    private String currentEngine ;
    private String currentVoice ;

    // Saved settings used for restore on startup.
    private String savedEngine ;
    private String savedVoice ;
    private boolean restoreEngine ;
    private boolean pendingInit ;
    private boolean initFinished ;

    // Callback interface for UI updates.
    private TtsCallback callback ;
    private Context context ;

    public interface TtsCallback {
        void launchIntent( final Intent intent , final int request_code ) ;
        void onStatusChanged( final boolean status ) ;
    }

    // Build TTS and initialize the target engine from settings.
    public TtsManager( Context context ) {
        callback = new TtsCallback() {
            @Override
            public void launchIntent( Intent intent , int code ) {}
            @Override
            public void onStatusChanged( boolean status ) {}
        } ;

        this.context = context ;
        ready = false ;
        ReviewSettings.setTtsReady( ready ) ;

        voicesLoaded = false ;
        ReviewSettings.setVoicesLoaded( voicesLoaded ) ;

        engineIndex = 0 ;
        ReviewSettings.setEngineIndex( engineIndex ) ;

        voiceIndex = 0 ;
        ReviewSettings.setVoiceIndex( voiceIndex ) ;

        initFinished = false ;
        // Lets onEngineReady run only once, so the engine list is loaded once even though
        // setEngine triggers onInit again.
        pendingInit = true ;
        // The first voice list restores the saved voice; later lists, after an engine switch,
        // start at voice 0.
        firstVoiceLoad = true ;
        // True means the first onInit will look up the saved engine by name and call setEngine,
        // which rebuilds the TextToSpeech instance.
        restoreEngine = true ;
        ReviewSettings.setTtsActive( restoreEngine ) ;

        savedEngine = ReviewSettings.getEngineName() ;
        savedVoice = ReviewSettings.getVoiceName() ;

        currentEngine = savedEngine ;

        // Start with the saved engine when the settings ask for it.
        if( ReviewSettings.useSavedEngine() ) {
            // Cleared so onInit does not reselect the engine by name; this instance already runs
            // the saved engine and goes straight to the voice check.
            restoreEngine = false ;
            tts = new TextToSpeech( context , this , savedEngine ) ;
        } else {
            tts = new TextToSpeech( context , this ) ;
        }
    }

    // Pick which fields to include in TTS output for each card side.
    private String formatText( final Word word, final int field_type ) {
        final StringBuilder sb = new StringBuilder() ;
        boolean append_separator = false ;

        if( field_type == 1 ) {
            if( ReviewSettings.isReadVok1() && !word.vok1.isEmpty() ) {
                sb.append( word.vok1 ) ;
                append_separator = true ;
            }
            if( ReviewSettings.isReadVok2() && !word.vok2.isEmpty() ) {
                if( append_separator ) sb.append( ", " ) ;
                sb.append( word.vok2 ) ;
            }
        } else if( field_type == 2 ) {
            if( ReviewSettings.isReadBed1() && !word.mean1.isEmpty() ) {
                sb.append( word.mean1 ) ;
                append_separator = true;
            }
            if( ReviewSettings.isReadBed2() && !word.mean2.isEmpty() ) {
                if( append_separator ) sb.append( ", " ) ;
                sb.append( word.mean2 ) ;
                append_separator = true ;
            }
            if( ReviewSettings.isReadBed3() && !word.mean3.isEmpty() ) {
                if( append_separator ) sb.append( ", " ) ;
                sb.append( word.mean3 ) ;
            }
        }

        // Parenthesized text is dropped after joining, non-greedy, so "cat (n.), dog (n.)" becomes
        // "cat , dog " and not "cat ".
        return sb.toString().trim().replaceAll( "\\(.*?\\)" , "" ) ;
    }

    // Query system TTS engines, cache labels/names and store the labels in settings.
    private void loadEngines() {
        engines = tts.getEngines() ;
        engineLabels = new ArrayList<>() ;
        engineNames = new ArrayList<>() ;

        for( int i = 0 ; i < engines.size() ; i++ ) {
            engineLabels.add( ( ( TextToSpeech.EngineInfo ) engines.get( i ) ).label ) ;
            engineNames.add( ( ( TextToSpeech.EngineInfo ) engines.get( i ) ).name ) ;
        }

        ReviewSettings.setEngineLabels( engineLabels ) ;
    }

    // Validate voice data for the active engine.
    private void checkVoiceData() {
        final Intent intent = new Intent( TextToSpeech.Engine.ACTION_CHECK_TTS_DATA ).setPackage( currentEngine ) ;
        // The result comes back through onActivityResult with this same request code, 977.
        callback.launchIntent( intent , 977 ) ;
    }

    // Try to restore saved engine, fallback to current index.
    private void restoreEngineByName( final String name ) {
        final int index = engineNames.indexOf( name ) ;
        // An unknown saved name falls back to the current engineIndex, which is 0 on startup;
        // setEngine then rebuilds the instance.
        setEngine( index == -1 ? engineIndex : index ) ;
    }

    // Try to restore saved voice, fallback to first voice.
    private void restoreVoiceByName( final String name ) {
        final int index = voices.indexOf( name ) ;
        // voices must be non-null here; it is only called after onActivityResult has checked the
        // list.
        setVoice( index == -1 ? 0 : index ) ;
    }

    // Finalize initialization and notify callback.
    private void onEngineReady() {
        // setEngine re-enters onInit with a new instance, so this guard keeps engine loading and
        // the first status callback to one run.
        if( !pendingInit ) return ;
        pendingInit = false ;
        loadEngines() ;
        syncEngineIndex() ;
        ready = true ;
        ReviewSettings.setTtsReady( ready ) ;
        // false reports "engine ready"; true is sent later, once voices are loaded.
        callback.onStatusChanged( false ) ;
    }

    // Speak text, flushing anything still queued.
    private void speak( final String content ) {
        final HashMap< String , String > params = new HashMap<>() ;
        params.put( TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID , utteranceId ) ;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            // From Lollipop the utterance id is a separate argument; the params map is only used
            // by the older overload.
            tts.speak( content , TextToSpeech.QUEUE_FLUSH , null , utteranceId ) ;
        } else {
            tts.speak( content , TextToSpeech.QUEUE_FLUSH , params ) ;
        }
    }

    // Keep engine index aligned with current engine package.
    private void syncEngineIndex() {
        final int index = engineNames.indexOf( currentEngine ) ;
        if( index != -1 ) {
            engineIndex = index ;
            ReviewSettings.setEngineIndex( engineIndex ) ;
        }
    }

    // Sort voices in a stable, case-insensitive order.
    private void sortVoices() {
        final Comparator< String > comparator = new Comparator< String >() {
            public int compare( String value1 , String value2 ) {
                return value1.compareToIgnoreCase( value2 ) ;
            }
        } ;
        try {
            // A null entry makes compareToIgnoreCase throw; the exception is swallowed and the
            // list keeps its order.
            Collections.sort( voices , comparator ) ;
        } catch ( Exception e ) {
        }
    }

    // Switch engine and reinitialize TextToSpeech with the new engine.
    public void setEngine( final int index ) {
        if( tts == null ) return ;
        // Ignores switches before the first onInit, when engineNames has not been loaded yet.
        if ( !initFinished ) return ;

        this.engineIndex = index ;
        ReviewSettings.setEngineIndex( engineIndex ) ;

        tts.stop() ;
        tts.shutdown() ;
        tts = null ;

        // index must be within engineNames; no range check is made here.
        currentEngine = ( String ) engineNames.get( index ) ;
        ReviewSettings.setEngineName( currentEngine ) ;
        // The new instance calls onInit again; restoreEngine is false by then, so that leads to
        // the voice check.
        tts = new TextToSpeech( context , this , currentEngine ) ;
    }

    // Apply selected voice; supports language, region and variant parts.
    public void setVoice( final int index ) {
        // A voice picked before the engine's voice check has answered is ignored.
        if( tts == null || voices == null ) return ;

        currentVoice = ( String ) voices.get( index ) ;
        ReviewSettings.setVoiceName( currentVoice ) ;

        // Voice names split on "-": "en" gives a language, "en-US" adds a country, a third part is
        // the variant; four or more parts leave the language unchanged.
        final String[] locale_data = currentVoice.split( "-" ) ;
        Locale locale = null;
        if( locale_data.length == 1 ) {
            locale = new Locale( locale_data[ 0 ] ) ;
        } else if( locale_data.length == 2 ) {
            locale = new Locale( locale_data[ 0 ] , locale_data[ 1 ] ) ;
        } else if( locale_data.length == 3 ) {
            locale = new Locale( locale_data[ 0 ] , locale_data[ 1 ] , locale_data[ 2 ] ) ;
        }

        if( locale != null ) {
            tts.setLanguage( locale ) ;
        }
        voiceIndex = index ;
        ReviewSettings.setVoiceIndex( voiceIndex ) ;
    }

    // Set voice by name if it exists in the current voice list.
    public void setVoiceByName( final String name ) {
        final int index = voices.indexOf( name ) ;
        if( index != -1 ) setVoice( index ) ;
    }

    // Handle TTS data check result and update voice availability.
    public void onActivityResult( final int request_code , final int result_code , final Intent data ) {
        // A null result also skips the else branch, so an earlier voice list in settings stays as
        // it was.
        if( request_code != 977 || data == null ) return ;

        voices = data.getStringArrayListExtra( TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES ) ;
        if( voices != null && voices.size() > 0 ) {
            sortVoices() ;
            ReviewSettings.setVoices( voices ) ;
            // Restoring by name falls back to index 0 when the saved voice is gone.
            if( firstVoiceLoad ) {
                firstVoiceLoad = false ;
                restoreVoiceByName( savedVoice ) ;
            } else {
                setVoice( 0 ) ;
            }
            voicesLoaded = true ;
            ReviewSettings.setVoicesLoaded( voicesLoaded ) ;
            callback.onStatusChanged( true ) ;
        } else {
            ReviewSettings.setVoices( null ) ;
            voicesLoaded = false ;
            ReviewSettings.setVoicesLoaded( voicesLoaded ) ;
        }
    }

    // Speak the fields of the given card side, if that side is enabled for speech.
    public void speakText( final Word word , final int side ) {
        // On a front-first card, side 1 or 3 speaks the front fields; otherwise side 2 or 3 speaks
        // the back fields. Any other side says nothing.
        boolean frontSide = ReviewSettings.isReadVok() ;
        int field_type = 2 ;
        String text = "" ;

        if( frontSide ) {
            field_type = 1 ;
            if( side == 1 ) {
                text = formatText( word , field_type ) ;
            } else if( side == 3 ) {
                text = formatText( word , field_type ) ;
            } else {
                return;
            }
        } else {
            if( side == 2 ) {
                text = formatText( word , field_type ) ;
            } else if( side == 3 ) {
                text = formatText( word , field_type ) ;
            } else {
                return ;
            }
        }

        speak( text ) ;
    }

    // Update TTS callbacks.
    public void setCallback( final TtsCallback callback ) {
        this.callback = callback ;
    }

    // Stop and release the TextToSpeech engine.
    public void shutdown() {
        if( tts != null ) {
            tts.stop() ;
            tts.shutdown() ;
            this.tts = null ;
            ReviewSettings.setTtsActive( false ) ;
        }
    }

    // TextToSpeech init callback; restores the saved engine or starts the voice check.
    @Override
    public void onInit( final int status ) {
        // Set before the status check so setEngine works after a failed init too, though shutdown
        // has then cleared tts.
        initFinished = true ;
        if( status == TextToSpeech.SUCCESS ) {
            onEngineReady() ;
            if( restoreEngine ) {
                restoreEngine = false ;
                restoreEngineByName( savedEngine ) ;
            } else {
                checkVoiceData() ;
            }
        } else if( status == TextToSpeech.ERROR ) {
            shutdown() ;
        }
    }
}
