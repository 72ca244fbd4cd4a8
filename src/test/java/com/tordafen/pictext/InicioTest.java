/*
 * Checks the editor just after setup: only the main menu is visible, no fragment is open, the
 * canvas has no elements, and its background comes from exactly one of the files "b" or "tb".
 */
package com.tordafen.pictext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mp3apps.pictext.R;

import org.junit.Test;

public class InicioTest extends Editor {

    @Test
    public void abreComFundoPadraoOuTexturaEMenuPrincipal() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menuPrincipal).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menuTexto).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menuImagem).getVisibility());
        // No menu fragment is open at start.
        assertNull(fragmento());
        assertTrue(background.getElementosTela().isEmpty());

        // A default picture ("b") or a texture ("tb") fills the canvas, not the view's own grey.
        assertTrue(background.fileExistsProjeto(background.getFileProjetoTemp(), "b")
                ^ background.fileExistsProjeto(background.getFileProjetoTemp(), "tb"));
        assertNotEquals(0xFF212121, corNaTela(background.getWidthBackgroundOriginal() / 2, background.getHeightBackgroundOriginal() / 2));
    }
}
