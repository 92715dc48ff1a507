/*
 * Streams a file from Globals.TEMPDIR to the client. It does so only when the whole request URI
 * matches UUIDFilenameGen's file name pattern. The last path segment becomes the file name, a
 * content type is guessed from the file's leading bytes, and the bytes are then copied one at a
 * time into the response.
 */
package techne.web.servlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

import techne.Globals;
import techne.UUIDFilenameGen;
import techne.control.description.DescriptionInput;
import techne.control.description.DescriptionOutput;
import techne.control.description.SendErrorException;

public class Image {
    
    public void doGet( DescriptionInput request, DescriptionOutput response ) throws IOException, SendErrorException {
        
        String requestURI = request.getRequestURI();
        FileInputStream fileInput = null;
        String filename = "";        
        
        // matches() requires the whole URI to fit the pattern. Any other URI leaves filename empty
        // and is rejected with 400 below.
        if ( requestURI.matches( UUIDFilenameGen.getFilenameRegexPattern().toString() ) ) {            
            String[] requestURISplit = requestURI.split("/");
            filename = requestURISplit[requestURISplit.length -1];  
        }
        
        if ( "".equals(filename) ) {
            throw new SendErrorException.BadRequest("Requisição de imagem em formato incorreto.");
        }
        
        try {
            
            filename = Globals.TEMPDIR + File.separator + filename;
            fileInput = new FileInputStream(filename);
            // The buffer is needed because guessContentTypeFromStream reads the header through
            // mark/reset. After that reset, the copy loop still starts from the first byte.
            BufferedInputStream input = new BufferedInputStream(fileInput);
            
            String contentType = URLConnection.guessContentTypeFromStream(input);
            // When no type can be guessed, the file is sent as generic binary data.
            response.setContentType(contentType != null ? contentType : "application/octet-stream");
            
            int c;
            while ( ( c = input.read() ) != -1 ) {
                response.write(c);
            }
            
        } finally {
            // Closing the raw file stream releases the file descriptor; the buffered wrapper holds
            // no other resource.
            if ( fileInput != null ) {
                fileInput.close();
            }
        }
    }
}
