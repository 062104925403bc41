/*
 * Holds Japanese and Korean translations for camera-specific labels, keyed by the exact English
 * text, so a label is found only when its English key matches character for character. Each
 * entry's value comes from t, which gives that label a small map from language code to translated
 * string. Keys that carry a %d placeholder keep it in both translations, so one count can be
 * formatted into any of the three texts. Some entries, such as Dual, keep the English word
 * unchanged in both languages.
 */
package vn.belnevik.camerastudio.desktop

/**
 * Builds a map with exactly two keys, ja and ko. English is not stored here because the outer
 * map's key already is the English text, so adding a language means adding a parameter and a key.
 */
private fun t(ja: String, ko: String) = mapOf("ja" to ja, "ko" to ko)

/** Camera-specific labels in Japanese and Korean, keyed by the English text. */
val MORE = mapOf(
    // Timeline filters.
    "All" to t("すべて", "전체"),
    "Today" to t("今日", "오늘"),
    "7 days" to t("7日間", "7일"),
    "30 days" to t("30日間", "30일"),
    "Videos & photos" to t("動画と写真", "동영상 및 사진"),
    "Videos" to t("動画", "동영상"),
    "Photos" to t("写真", "사진"),

    // Capture kinds, orientations and cameras.
    "Photo" to t("写真", "사진"),
    "Dual" to t("Dual", "Dual"),
    "Director" to t("ディレクター", "디렉터"),
    "Reaction" to t("リアクション", "리액션"),
    "Portrait" to t("縦向き", "세로"),
    "Landscape" to t("横向き", "가로"),
    "Front" to t("前面", "전면"),
    "Rear" to t("背面", "후면"),

    // Pairing.
    "Connect a phone" to t("スマートフォンを接続", "휴대폰 연결"),
    "In Studio on the phone: Settings → Computer → Pair, then scan this code." to
        t("スマートフォンの Studio で「設定 → パソコン → ペアリング」を開き、このコードをスキャンしてください。",
            "휴대폰의 Studio에서 설정 → 컴퓨터 → 페어링을 연 다음 이 코드를 스캔하세요."),
    "No LAN / Wi-Fi network found." to t("LAN / Wi-Fi ネットワークが見つかりません。", "LAN / Wi-Fi 네트워크를 찾을 수 없습니다."),

    "Phone apps" to t("スマートフォンアプリ", "휴대폰 앱"),

    "Receiving address" to t("受信アドレス", "수신 주소"),
    "If the phone can't connect: pick the address on the phone's Wi-Fi, allow Studio Desktop in the firewall, and set the network to Private (Windows)." to
        t("スマートフォンが接続できない場合：スマートフォンと同じ Wi-Fi のアドレスを選び、ファイアウォールで Studio Desktop を許可し、ネットワークを「プライベート」に設定してください（Windows）。",
            "휴대폰이 연결되지 않으면: 휴대폰과 같은 Wi-Fi의 주소를 선택하고, 방화벽에서 Studio Desktop을 허용한 뒤 네트워크를 개인(Private)으로 설정하세요(Windows)."),

    // Save folder.
    "Save folder" to t("保存フォルダー", "저장 폴더"),
    "Change folder" to t("フォルダーを変更", "폴더 변경"),

    "Open" to t("開く", "열기"),
    "Refresh" to t("更新", "새로고침"),
    "Captures: %d" to t("撮影: %d 件", "촬영: %d개"),
    "Nothing here yet. Pair a phone, and the videos and photos it sends will appear here." to
        t("まだ何もありません。スマートフォンをペアリングすると、送信された動画と写真がここに表示されます。",
            "아직 아무것도 없습니다. 휴대폰을 페어링하면 전송된 동영상과 사진이 여기에 표시됩니다."),
    "Delete capture?" to t("この撮影を削除しますか？", "이 촬영을 삭제할까요?"),
    "Delete the %d files of this capture from this computer. This cannot be undone." to
        t("この撮影の %d 個のファイルをこのコンピューターから削除します。元に戻せません。",
            "이 컴퓨터에서 이 촬영의 파일 %d개를 삭제합니다. 되돌릴 수 없습니다."),
    "Delete" to t("削除", "삭제"),
    "Cancel" to t("キャンセル", "취소"),
    "Show folder" to t("フォルダーを表示", "폴더 보기"),
)
