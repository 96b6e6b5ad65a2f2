package com.renritor.data.transfer.slack.profile;

/**
 * Tokens of an OAuth Slack profile. The access token may be absent (only a refresh token known);
 * expiresAt is in epoch seconds, 0 when unknown.
 */
public record SlackOAuthTokens(String accessToken, String refreshToken, long expiresAt) {

    public enum TokenType {
        USER,
        BOT
    }

    /**
     * Read off the access token, whose prefix Slack sets by kind: xoxb for bots, xoxp for users
     * (behind xoxe. when rotating). Null without an access token.
     */
    public TokenType tokenType() {
        if (accessToken == null) {
            return null;
        }
        String token = accessToken.startsWith("xoxe.") ? accessToken.substring(5) : accessToken;
        return token.startsWith("xoxb-") ? TokenType.BOT : token.startsWith("xoxp-") ? TokenType.USER : null;
    }

    boolean isAccessTokenValid() {
        return accessToken != null && (expiresAt == 0 || System.currentTimeMillis() / 1000 < expiresAt);
    }
}
