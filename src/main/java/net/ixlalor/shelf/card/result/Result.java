/*
 * Base result that holds an integer status code, classifies it as success or failure, and maps
 * each known code to a fixed English message. toString returns that message, so a result reads
 * plainly when printed. Subclasses add their own payload fields on top of the code.
 */
package net.ixlalor.shelf.card.result;

public class Result {

    public int mCode;

    public Result(final int code) {
        this.mCode = code;
    }

    /**
     * Codes below 0x0064 count as success, so 0x0000 (OK) and 0x000a (identical image) succeed,
     * while 0x0064 and every higher code fails.
     */
    public boolean isSuccess() {
        return mCode < 0x0064;
    }

    public String getMessage() {
        switch (mCode) {
            case 0x0000:
                return "OK";
            case 0x0064:
                return "Unknown error";
            case 0x00c8:
                return "API key is invalid";
            case 0x012c:
                return "Channel of this token is not registered";
            case 0x0190:
                return "Invalid context";
            case 0x01f4:
                return "Invalid content resolver";
            case 0x0258:
                return "Parameter 'tag' should range between 0 and 1";
            case 0x02bc:
                return "Invalid parameters given";
            case 0x0320:
                return "Unable to load image bitmap";
            case 0x0384:
                return "Unable to upload image";
            // This is the only listed code besides OK that falls below the success threshold, even
            // though it is placed after the larger codes.
            case 0x000a:
                return "Identical image, no need to upload";
            case 0x044c:
                return "Interval between posting and/or deleting cards is too short";
            case 0x04b0:
                return "Invalid card provider package";
            case 0x0514:
                return "Unable to recognize the card data";
            // An unlisted code such as 7 yields "Unknown result code: 7" instead of throwing.
            default:
                return "Unknown result code: " + mCode;
        }
    }

    @Override
    public String toString() {
        return getMessage();
    }

}
