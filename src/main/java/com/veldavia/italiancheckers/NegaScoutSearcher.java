/*
 * Chooses a move by iterative deepening over a NegaScout search. search runs negaScout once per
 * depth, from 0 up to the configured depth, always with the root window held in alpha and beta.
 * Within negaScout, moves are ordered from a shared transposition table and per-depth killer
 * slots, cut nodes may be pruned by multicut, the first move gets the full window and the rest a
 * null window with re-search. Root improvements land in fCurrentMove, and every makeMove on the
 * shared board is undone before the node returns.
 */
package com.veldavia.italiancheckers;

import java.util.List;

public class NegaScoutSearcher extends Searcher {
    public float alpha, beta;
    /**
     * Killer slots indexed by the child depth (depth - 1); search sizes the array to the
     * configured depth, and the guards depth > 4 and depth > 0 keep every index at zero or above.
     */
    private Move[] killers;
    /**
     * A power of two (16384), so hash & (size - 1) keeps the low 14 bits as the slot: a hash of
     * 0x12345 lands in slot 0x2345.
     */
    private int MAX_HASH_ITEM = 1 << 14;
    private HashItem[] hashTable = new HashItem[MAX_HASH_ITEM];
    /// <summary>
    /// Current move during the search
    /// </summary>
    private Move fCurrentMove = null;
    /// <summary>
    /// Number of killer moves to use
    /// </summary>
    private int KILLERS_COUNT = 10;
    /// <summary>
    /// Futility pruning margin
    /// </summary>
    private int FUTILITY_MARGIN = 50;
    /// <summary>
    /// Razoring margin
    /// </summary>
    private int RAZORING_MARGIN = 300;
    /// <summary>
    /// Reduction depth of multicut moves
    /// </summary>
    private int REDUCE = 6;
    /// <summary>
    /// Number of moves to play during multicut calculation
    /// </summary>
    private int MULTICUT_COUNT_MOVES = 6;
    /// <summary>
    /// Number of cutoffs a multicut move must have to prune the branch
    /// </summary>
    private int CUTOFFS = 3;
    private int posCount;

    /// <summary>
    /// Searches the current position with iterative deepening
    /// </summary>
    /// <param name="color">Moving side's color</param>
    /// <returns>The best move</returns>
    @Override
    public Move search(byte color) {
        if (evaluater == null || generator == null)
            throw new Error();

        posCount = 0;
        fSearchDepth = depth;
        fBestMove = null;
        fCurrentMove = Types.getEmptyMove();
        overtime = false;
        killers = new Move[depth];
        evaluater.board = board;

        // Depths 0..n inclusive; the loop stops early once overtime is raised from outside.
        byte n = fSearchDepth;
        for (fSearchDepth = 0; fSearchDepth <= n && !overtime; fSearchDepth++) {
            float score = negaScout(fSearchDepth, color, alpha, beta, false);
            fCurrentMove.score = score;
            // A finished iteration always replaces the best move; one cut short by overtime is
            // used only when no earlier iteration produced a move.
            if (!overtime || fBestMove == null) fBestMove = fCurrentMove;
        }

        return fBestMove;
    }
    /// <summary>
    /// NegaScout search with modifications
    /// </summary>
    /// <param name="depth">Search depth</param>
    /// <param name="color">Side's color</param>
    /// <param name="alpha">NegaScout/AlphaBeta alpha</param>
    /// <param name="beta">NegaScout/AlphaBeta beta</param>
    /// <param name="isCutNode">Is this a cut node?</param>
    /// <returns>The best score NegaScout can find</returns>

    private float negaScout(byte depth, byte color, float alpha, float beta, boolean isCutNode) {
        // A draw counts as a loss for a side whose evaluation is above zero and as a win
        // otherwise, so a side ahead avoids draws and a side level or behind seeks them.
        if (board.isDraw()) {
            if (evaluater.evaluate(color) > 0) return Types.MIN_SCORE;
            else return Types.MAX_SCORE;
        }
        float bestScore, score;
        byte i;
        byte positionCount = 0;
        boolean usedMove;
        byte oppColor = (byte) ((color == 1) ? 2 : 1);
        byte newDepth = (byte) (depth - 1);
        List<Move> moves = generator.generate(board, color);
        if (moves.size() == 0) return Types.MIN_SCORE;
        Move move = moves.get(positionCount);
        boolean isCapture = Types.moveIsCapture(move);
        // Below depth 0 the node is expanded only when the first generated move is a capture, so
        // captures are followed past the nominal depth; otherwise the static score is returned.
        if (depth < 0 && !isCapture) return evaluater.evaluate(color);
        HashItem hashItem = hashTable[(int) (board.hash & (MAX_HASH_ITEM - 1))];
        usedMove = false;
        // On a miss or a slot held by another position, deep quiet nodes move this depth's killer
        // to the front.
        if (hashItem == null || hashItem.key != board.hash) {
            if (depth > 4 && !isCapture) {
                pick(moves, killers[newDepth], (byte) 0);
                move = moves.get(positionCount);
            }
        } else if (hashItem.depth >= depth) {
            if (hashItem.score > alpha && Types.moveInMoves(hashItem.move, moves)) {
                alpha = hashItem.score;
                if (alpha >= beta) {
                    if (depth == fSearchDepth) {
                        fCurrentMove = hashItem.move;
                    }
                    return beta;
                }
            }
        } else {
            // A shallower entry is used only for ordering; usedMove records that the killer must
            // still be placed second.
            if (hashItem.score > alpha) {
                pick(moves, hashItem.move, positionCount);
                move = moves.get(positionCount);
                usedMove = true;
            }
        }
        if (depth == fSearchDepth) fCurrentMove = move;

        int movesCount = moves.size();
        // At cut nodes of depth 6 or more, up to 6 leading moves are searched 7 plies shallower,
        // so depth 8 probes at depth 1; 3 scores at or above beta return beta without a full
        // search.
        if (depth >= REDUCE && isCutNode) {
            int cutoffCount = 0;
            for (i = 0; i < MULTICUT_COUNT_MOVES && i < movesCount && !overtime; i++) {
                Move cutMove = moves.get(i);
                board.makeMove(cutMove);
                posCount++;
                score = -negaScout((byte) (depth - REDUCE - 1), oppColor, -beta, -alpha, !isCutNode);
                board.unmakeMove();
                if (score >= beta) {
                    cutoffCount++;
                    if (cutoffCount == CUTOFFS)
                        return beta;
                }
            }
        }
        // A quiet child is skipped, with the score left at alpha, when newDepth is at most 2 and
        // the mover's evaluation plus 50 does not exceed alpha. It is searched one ply shallower
        // when newDepth is at most 4 and evaluation plus 300 does not exceed alpha. Example:
        // newDepth 3, evaluation -400, alpha 0 gives -100, so the child is searched at depth 2.
        board.makeMove(move);
        posCount++;
        if (newDepth > 2 || Types.moveIsCapture(move) || evaluater.evaluate(color) + FUTILITY_MARGIN > alpha)
            if (newDepth > 4 || Types.moveIsCapture(move) || evaluater.evaluate(color) + RAZORING_MARGIN > alpha) {
                bestScore = -negaScout(newDepth, oppColor, -beta, -alpha, !isCutNode);
            } else {
                bestScore = -negaScout((byte) (newDepth - 1), oppColor, -beta, -alpha, !isCutNode);
            }
        else bestScore = alpha;
        board.unmakeMove();
        int hashKey = (int) (board.hash & (MAX_HASH_ITEM - 1));
        // Only improvements are stored: an empty slot is filled, an entry no deeper than this node
        // is overwritten even if it holds another position, and a deeper entry is kept while the
        // move becomes a killer instead.
        if (bestScore > alpha) {
            hashItem = hashTable[hashKey];
            if (hashItem == null) {
                hashItem = new HashItem();
                hashItem.key = board.hash;
                hashItem.depth = depth;
                hashItem.score = bestScore;
                hashItem.move = move;
                hashTable[hashKey] = hashItem;
            } else {
                if (hashItem.depth <= depth) {
                    hashItem.key = board.hash;
                    hashItem.depth = depth;
                    hashItem.score = bestScore;
                    hashItem.move = move;
                } else if (!isCapture && depth > 0) {
                    killers[newDepth] = move;
                }
            }
            alpha = bestScore;
        }
        if (depth > 4 && !isCapture && usedMove && alpha < beta) pick(moves, killers[newDepth], (byte) 1);
        // A null-window score strictly inside (alpha, beta) shows the move is better but not by
        // how much, so it is searched again with the window (score, beta).
        for (i = 1; i < movesCount && alpha < beta && !overtime; i++) {
            move = moves.get(i);
            board.makeMove(move);
            posCount++;
            if (newDepth > 2 || Types.moveIsCapture(move) || evaluater.evaluate(color) + FUTILITY_MARGIN > alpha)
                if (newDepth > 4 || Types.moveIsCapture(move) || evaluater.evaluate(color) + RAZORING_MARGIN > alpha) {
                    score = -negaScout(newDepth, oppColor, -(alpha + 1), -alpha, !isCutNode);
                } else {
                    score = -negaScout((byte) (newDepth - 1), oppColor, -(alpha + 1), -alpha, !isCutNode);
                }
            else score = alpha;
            if (score > alpha && score < beta)
                score = -negaScout(newDepth, oppColor, -beta, -score, !isCutNode);
            board.unmakeMove();
            if (score > alpha) {
                if (depth == fSearchDepth) {
                    fCurrentMove = move;
                } else if (!isCapture && depth > 0) {
                    killers[newDepth] = move;
                }
                hashItem = hashTable[hashKey];
                if (hashItem == null) {
                    hashItem = new HashItem();
                    hashItem.key = board.hash;
                    hashItem.depth = depth;
                    hashItem.score = score;
                    hashItem.move = move;
                    hashTable[hashKey] = hashItem;
                } else {
                    if (hashItem.depth <= depth) {
                        hashItem.key = board.hash;
                        hashItem.depth = depth;
                        hashItem.score = score;
                        hashItem.move = move;
                    }
                }
                alpha = score;
            }
        }

        return alpha;
    }

    /// <summary>
    /// Picks and puts at the start index the given move
    /// </summary>
    /// <param name="moves">List of moves</param>
    /// <param name="bestMove">Move to pick</param>
    /// <param name="startIndex">Start index</param>
    private void pick(List<Move> moves, Move bestMove, byte startIndex) {
        // Moves the entry equal to bestMove to startIndex, shifting the ones between right;
        // earlier entries are not examined. Equal means the same source, destination and fields,
        // with both empty or with equal bytes in order. With [a, b, c], c matching and startIndex
        // 1, the list becomes [a, c, b].
        int i;
        int count = moves.size();
        if (bestMove == null || count <= (startIndex + 1))
            return;
        Move candidate;
        nextCandidate:
        for (i = startIndex; i < count; i++) {
            candidate = moves.get(i);
            if (candidate.src == bestMove.src && candidate.dst == bestMove.dst) {
                if ((candidate.fields == null || candidate.fields.size() == 0) && (bestMove.fields == null || bestMove.fields.size() == 0)) {
                    moves.remove(i);
                    moves.add(startIndex, candidate);
                    return;
                }
                if (candidate.fields != null && bestMove.fields != null && candidate.fields.size() == bestMove.fields.size()) {
                    for (int j = 0; j < candidate.fields.size(); j++) {
                        if (candidate.fields.get(j).byteValue() != bestMove.fields.get(j).byteValue()) continue nextCandidate;
                    }
                    moves.remove(i);
                    moves.add(startIndex, candidate);
                    return;
                }

            }

        }

    }
}
