package jp.co.telvezo.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * テキストファイル読み込み用クラス。
 */
public class FileUtils {

    /**
     * テキストファイルの内容を読み込む。
     * @param filename ファイルパス
     * @param maxLines 最大行数(0以下を指定した場合は行数制限なし)
     * @param maxSize 内部バッファのサイズ
     * @return 読み込んだ内容(行は改行で連結される)
     * @throws
     * IOException ファイルの読み込みに失敗した場合。
     */
    public static String read(String filename, int maxLines, int maxSize) throws IOException {
        // The reader is closed in finally even when readLine throws; closing fr also releases the
        // BufferedReader that wraps it.
        FileReader fr = new FileReader(filename);
        try {
            // maxSize is only the buffer size; BufferedReader throws IllegalArgumentException when
            // it is 0 or less.
            BufferedReader br = new BufferedReader(fr, maxSize);
            StringBuilder file = new StringBuilder();
            // With maxLines 0 or less the loop runs until end of file.
            for (int i = 0; maxLines <= 0 || i < maxLines; ++i) {
                String line = br.readLine();
                if (line == null) break;
                // Lines are joined with "\n" and no trailing newline is added; an empty file
                // returns "".
                if (i > 0) {
                    file.append("\n");
                }
                file.append(line);
            }
            return file.toString();
        }
        finally {
            fr.close();
        }
    }

    /**
     * テキストファイルの最初の行を読み込む。
     * @param filename ファイルのパス
     * @param maxSize 内部バッファのサイズ
     * @return 最初の1行
     * @throws
     * IOException ファイルの読み込みに失敗した場合。
     */
    public static String readFirstLine(String filename, int maxSize) throws IOException {
        // maxLines is 1, so the separator branch never runs.
        return read(filename, 1, maxSize);
    }
}
