/*
 * A runtime exception for a failed getFile request that keeps the file id, description and code.
 */
package core

class FileIdFailed(val fileId: String, val errorMessage: String, val code: Int): RuntimeException(
    "Error getFile, file_id = ${fileId}, description = ${errorMessage}, code = ${code}"
)
