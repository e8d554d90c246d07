/*
 * Checks how scanned badge text becomes a Lead. A bare string is the credential itself.
 * Semicolon-separated badges carry an id, a type, an optional city and state, and Base64-encoded
 * contact and phone fields. Fields that cannot be decoded leave only the id and type. For a vCard,
 * the URL is the credential, while Lead.vCardToLead reads the rest of the card.
 */
package net.lanranor.contentmanager;

import net.lanranor.AppHost;
import net.lanranor.model.Lead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LeadManagerTest {

    /**
     * Lines end in CRLF as vCard 3.0 text does; TITLE and ROLE hold different values so the test
     * can tell which one becomes the job title.
     */
    private static final String VCARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lima;Ana;;;\r\nFN:Ana Lima\r\nORG:Globex Software\r\n"
            + "TITLE:Buyer\r\nROLE:Head of purchasing\r\nTEL:+55 11 5555 0000\r\nEMAIL:ana@example.org\r\n"
            + "URL:https://badges.example.org/4521\r\nEND:VCARD\r\n";

    @Test
    public void scannedBadgesGiveTheirCredentialAndContactFields() throws Exception {
        AppHost.startServer();
        // The contact field holds name, company, job title and email in that order, joined by
        // semicolons, before encoding.
        String info = encode("Ana Lima;Globex Software;Buyer;ana@example.org");
        String phone = encode("(11) 5555-0000");

        Lead plain = LeadManager.parseScannedCredential("P301");
        assertEquals("P301", plain.getCredentialId());
        assertEquals("P301", plain.getScannedInfo());
        assertTrue(plain.getName() == null || plain.getName().isEmpty());

        // Four fields: id, type, contact, phone. The phone "(11) 5555-0000" comes back as "+11
        // 5555 0000", so the parser rewrites the number rather than copying it.
        Lead badge = LeadManager.parseScannedCredential("4521;VIP;" + info + ";" + phone);
        assertEquals("4521", badge.getCredentialId());
        assertEquals("VIP", badge.getCredentialType());
        assertEquals("Ana Lima", badge.getName());
        assertEquals("Globex Software", badge.getCompanyName());
        assertEquals("Buyer", badge.getJobTitle());
        assertEquals("ana@example.org", badge.getEmail());
        assertEquals("+11 5555 0000", badge.getPhone());

        // With six fields, city and state sit between the type and the contact field.
        Lead withPlace = LeadManager.parseScannedCredential("4522;STAFF;Recife;PE;" + info + ";" + phone);
        assertEquals("4522", withPlace.getCredentialId());
        assertEquals("Recife", withPlace.getCity());
        assertEquals("PE", withPlace.getState());
        assertEquals("Ana Lima", withPlace.getName());

        // fields that are not Base64 leave only the id and type
        Lead broken = LeadManager.parseScannedCredential("4523;VIP;%%%;%%%");
        assertEquals("4523", broken.getCredentialId());
        assertEquals("VIP", broken.getCredentialType());
        assertTrue(broken.getName() == null || broken.getName().isEmpty());

        // a vCard: the credential is its URL, the form reads the rest of the card
        assertEquals("https://badges.example.org/4521", LeadManager.parseScannedCredential(VCARD).getCredentialId());
        Lead card = Lead.vCardToLead(VCARD);
        assertEquals("Ana Lima", card.getName());
        assertEquals("Globex Software", card.getCompanyName());
        // vCardToLead takes the job title from ROLE, not TITLE, and keeps the TEL value as
        // written.
        assertEquals("Head of purchasing", card.getJobTitle());
        assertEquals("+55 11 5555 0000", card.getPhone());
        assertEquals("ana@example.org", card.getEmail());
        assertEquals("https://badges.example.org/4521", card.getCredentialId());
    }

    /**
     * Standard Base64 alphabet with padding, over the text's UTF-8 bytes.
     */
    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
